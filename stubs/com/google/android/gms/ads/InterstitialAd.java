package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for an interstitial ad. There is no ad server here, so no ad ever loads and there is
 * never one to show.
 */
public final class InterstitialAd {
    private String unitId;

    public InterstitialAd(Context context) {
    }

    /** Sets the ad unit id. */
    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    /** Loads an ad for the request: nothing answers, so none loads. */
    public void loadAd(AdRequest request) {
        Log.i("Ads", "interstitial " + unitId + ": load requested, no ad server");
    }

    /** Whether an ad is loaded: never. */
    public boolean isLoaded() {
        Log.i("Ads", "interstitial " + unitId + ": asked, none loaded");
        return false;
    }

    /** Shows the loaded ad: there is none. */
    public void show() {
        Log.i("Ads", "interstitial " + unitId + ": nothing to show");
    }
}
