package com.norriren.satellitedirector.activity;

/** Runs 50 times a second: moves the footprint pulse on the globe */
final class PulseRunnable implements Runnable {
    final SatelliteActivity activity;

    PulseRunnable(SatelliteActivity activity) {
        this.activity = activity;
    }

    @Override public final void run() {
        activity.globeView.nextPulseLevel();
        activity.handler.postDelayed(this, 1000 / 50);
    }
}
