/*
 * Applies the result of the inventory query that runs after billing setup. A failure is reported
 * and nothing else changes. On success, the activity's premium flag is set from ownership of the
 * "premium" item and stored in preferences so the next onCreate starts with it. Then the buttons
 * are updated and the wait screen hidden.
 */
package com.norriren.satellitedirector.billing;

import android.util.Log;

import com.veltavo.billing.util.IabResult;
import com.veltavo.billing.util.Inventory;
import com.veltavo.billing.util.QueryInventoryFinishedListener;
import com.norriren.satellitedirector.PrefsHelper;

final class QueryInventoryListener implements QueryInventoryFinishedListener {

    final BillingActivity activity;

    QueryInventoryListener(BillingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onQueryInventoryFinished(final IabResult result, final Inventory inventory) {
        Log.d(BillingActivity.BILLING_TAG, "Query inventory finished.");

        // Is it a failure?
        if (result.isFailure()) {
            // The early return leaves the wait screen visible and the stored preference unchanged.
            activity.reportError("Failed to query inventory: " + result);
            return;
        }

        Log.d(BillingActivity.BILLING_TAG, "Query inventory was successful.");

        // Check whether the premium item is owned.
        activity.isPremium = inventory.getPurchase("premium") != null && BillingActivity.isBillingEnabled();

        Log.d(BillingActivity.BILLING_TAG, "User is " + (activity.isPremium ? "PREMIUM" : "NOT PREMIUM"));
        // This overwrites the stored value in both directions, so an inventory without the
        // purchase clears an earlier premium flag.
        PrefsHelper.putBooleanPref(activity, "premium", activity.isPremium);
        
        activity.updateBuyButtons();
        activity.setWaitVisible(false);
        
        Log.d(BillingActivity.BILLING_TAG, "Initial inventory query finished; enabling main UI.");
    }
}
