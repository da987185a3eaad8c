package com.norriren.satellitedirector.billing;

import android.util.Log;

import com.veltavo.billing.util.IabResult;
import com.veltavo.billing.util.OnIabSetupFinishedListener;

final class SetupFinishedListener implements OnIabSetupFinishedListener {

    final BillingActivity activity;

    SetupFinishedListener(BillingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIabSetupFinished(final IabResult result) {
        Log.d(BillingActivity.BILLING_TAG, "Setup finished.");

        if (!result.isSuccess()) {
            // there was a problem.
            activity.reportError("Problem setting up in-app billing: " + result);
            return;
        }

        // IAB is fully set up. Now, let's get an inventory of stuff we own.
        activity.helper.queryInventoryAsync(activity.inventoryListener);
    }
}
