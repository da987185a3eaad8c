package com.norriren.satellitedirector.activity;

/** Runs every 30 s: refreshes the satellites without the loading message */
final class RefreshRunnable implements Runnable {
    final SatelliteActivity activity;

    RefreshRunnable(SatelliteActivity activity1) {
        this.activity = activity1;
    }

    @Override public final void run() {
        activity.startRefresh(false, false);
        activity.handler.postDelayed(this, 30 * 1000);
    }
}
