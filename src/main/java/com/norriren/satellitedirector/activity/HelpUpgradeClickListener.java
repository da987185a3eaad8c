/*
 * Opens BillingActivity from the help screen when its upgrade button is pressed, with the help
 * activity as the launching context.
 */
package com.norriren.satellitedirector.activity;

import android.content.Intent;
import android.view.View;

import com.norriren.satellitedirector.billing.BillingActivity;

/** OnClickListener for the help upgrade button */
final class HelpUpgradeClickListener implements View.OnClickListener {
    final HelpActivity activity;

    HelpUpgradeClickListener(HelpActivity activity) {
        this.activity = activity;
    }

    @Override public final void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(activity, BillingActivity.class);
        activity.startActivity(intent);
    }
}
