package com.norriren.satellitedirector.activity;

/** Runs every 30 s: refreshes the satellites without the loading message */
final class RefreshRunnable implements Runnable {
    final SatelliteActivity activity;

    RefreshRunnable(SatelliteActivity activity) {
        this.activity = activity;
    }

    @Override public final void run() {
        activity.startRefresh(false, false);
        activity.handler.postDelayed(this, 30 * 1000);
    }
}
