/*
 * Handles the result of the purchase flow started by the upgrade button. A failure is reported and
 * the wait screen hidden. A successful purchase of the "premium" SKU sets the activity's premium
 * flag, saves it to preferences, refreshes the buttons and hides the wait screen.
 */
package com.norriren.satellitedirector.billing;

import android.util.Log;

import com.veltavo.billing.util.IabResult;
import com.veltavo.billing.util.OnIabPurchaseFinishedListener;
import com.veltavo.billing.util.Purchase;
import com.norriren.satellitedirector.PrefsHelper;

final class PurchaseFinishedListener implements OnIabPurchaseFinishedListener {

    final BillingActivity activity;

    PurchaseFinishedListener(BillingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {
        Log.d(BillingActivity.BILLING_TAG, "Purchase finished: " + result + ", purchase: " + purchase);

        // On failure the method returns here, so purchase is never read on this path.
        if (result.isFailure()) {
            activity.reportError("Purchase failed: " + result);
            activity.setWaitVisible(false);
            return;
        }

        if (BillingActivity.isBillingEnabled()) Log.d(BillingActivity.BILLING_TAG, "Purchase successful.");

        // ONLY ONE IS SUPPORTED
        
        if (purchase.getSku().equals("premium")) {
            activity.showAlert("Thank you for upgrading to premium!");
            
            // The flag must be set before saving and before updateBuyButtons, which reads it to
            // hide the buy button and show the paid marker.
            activity.isPremium = true;
            PrefsHelper.putBooleanPref(activity, "premium", activity.isPremium);
            
            activity.updateBuyButtons();
            activity.setWaitVisible(false);
        }

    }
}
