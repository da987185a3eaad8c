package com.veltavo.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the in-app billing helper. There is no store here: it answers unpaid. Setup
 * succeeds, the inventory owns nothing, and a purchase flow finishes with a failure.
 */
public final class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final String TAG = "IabHelper";

    final Context context;
    final String publicKey;
    boolean disposed;

    public IabHelper(Context context, String publicKey) {
        this.context = context;
        this.publicKey = publicKey;
    }

    private void checkUsable(String operation) {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, can't " + operation);
        }
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        checkUsable("set up");
        Log.d(TAG, "setup: no store here, only the local inventory");
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        checkUsable("query the inventory");
        listener.onQueryInventoryFinished(
                new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                new Inventory());
    }

    public void launchPurchaseFlow(Activity activity, String sku,
            OnIabPurchaseFinishedListener listener, String payload) {
        checkUsable("launch a purchase flow");
        Log.d(TAG, "purchase flow for " + sku + ": no store to pay at");
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing unavailable, " + sku + " not bought"), null);
    }

    /** No purchase flow waits for an activity result here, so none is handled. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
    }
}
