package com.veltavo.billing.util;

/** Stand-in for the billing helper's listener called when a purchase flow finishes. */
public interface OnIabPurchaseFinishedListener {
    void onIabPurchaseFinished(IabResult result, Purchase purchase);
}
