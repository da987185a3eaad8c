/*
 * Clears the satellite selection on SatelliteActivity, refreshes at once, and for users without
 * the premium flag shows the interstitial ad if it has loaded.
 */
package com.norriren.satellitedirector.activity;

import android.os.Handler;
import android.view.View;

import com.norriren.satellitedirector.PrefsHelper;

/* OnClickListener run when the clear-selection button is pressed */
final class ClearSatelliteClickListener implements View.OnClickListener {
    final SatelliteActivity activity;

    ClearSatelliteClickListener(SatelliteActivity activity) {
        this.activity = activity;
    }

    @Override public final void onClick(View view) {
        // -1 means nothing is selected. A click then does nothing, which includes showing no ad.
        if(activity.selectedIndex == -1) { return; }
        activity.clearButton.setVisibility(View.GONE);
        activity.selectedIndex = -1;
        activity.globeView.resetRenderer();
        activity.ticker.selectSatellite(-1);
        Runnable refreshRunnable = activity.refreshRunnable;
        Handler handler = activity.handler;
        // Removing first drops any pending delayed run, so the refresh runs now and is not queued
        // twice.
        handler.removeCallbacks(refreshRunnable);
        handler.post(refreshRunnable);
        if(!PrefsHelper.getBooleanPref(activity, "premium")) {
            if(activity.interstitialAd != null) {
                if(activity.interstitialAd.isLoaded()) {
                    activity.interstitialAd.show();
                }
            }
        }
    }
}
