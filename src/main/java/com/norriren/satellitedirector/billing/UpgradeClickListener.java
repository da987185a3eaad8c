/*
 * When the buy button is tapped, shows the wait screen and starts the purchase flow for the
 * "premium" item. The activity's purchase listener then receives the outcome.
 */
package com.norriren.satellitedirector.billing;

import android.util.Log;
import android.view.View;

final class UpgradeClickListener implements View.OnClickListener {

    final BillingActivity activity;

    UpgradeClickListener(BillingActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(final View view) {
        Log.d(BillingActivity.BILLING_TAG, "Upgrade button clicked; launching purchase flow for upgrade.");
        
        activity.setWaitVisible(true);
        
        String payload = "";

        activity.helper.launchPurchaseFlow(activity,
                "premium",
                activity.purchaseListener,
                payload);
        

    }
}
