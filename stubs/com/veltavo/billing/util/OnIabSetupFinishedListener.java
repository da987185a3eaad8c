package com.veltavo.billing.util;

/** Called when billing setup finishes. */
public interface OnIabSetupFinishedListener {
    void onIabSetupFinished(IabResult result);
}
