package com.veltavo.billing.util;

/** Called when a purchase flow finishes. */
public interface OnIabPurchaseFinishedListener {
    void onIabPurchaseFinished(IabResult result, Purchase purchase);
}
