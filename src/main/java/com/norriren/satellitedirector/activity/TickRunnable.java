package com.norriren.satellitedirector.activity;

import android.view.View;

/** Runs every 80 ms: scrolls the ticker and picks up a label touched on the globe */
final class TickRunnable implements Runnable {
    final SatelliteActivity activity;

    TickRunnable(SatelliteActivity activity) {
        this.activity = activity;
    }

    @Override public final void run() {
        activity.ticker.advance();
        int touched = activity.globeView.renderer.getSelectedIndex();
        if(touched >= 0 && touched != activity.selectedIndex) {
            activity.selectedIndex = touched;
            activity.clearButton.setVisibility(View.VISIBLE);
            activity.ticker.selectSatellite(touched);
            // Refreshes now, as ClearSatelliteClickListener does, to compute the selected path.
            activity.handler.removeCallbacks(activity.refreshRunnable);
            activity.handler.post(activity.refreshRunnable);
        }
        activity.handler.postDelayed(this, 80);
    }
}
