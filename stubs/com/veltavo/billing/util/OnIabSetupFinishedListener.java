package com.veltavo.billing.util;

/** Stand-in for the billing helper's listener called when setup finishes. */
public interface OnIabSetupFinishedListener {
    void onIabSetupFinished(IabResult result);
}
