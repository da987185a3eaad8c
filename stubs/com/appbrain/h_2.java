package com.appbrain;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppBrain ad SDK's entry point (the exit offer). There is no ad server here:
 * starting it only keeps the instance, and the exit offer shows nothing and lets the activity
 * finish.
 */
public final class h_2 {
    private static h_2 instance;

    private h_2() {
    }

    /** Starts the SDK for the given context. */
    public static void a(Context context) {
        if (instance == null) {
            instance = new h_2();
        }
        Log.i("AppBrain", "started for " + context.getPackageName());
    }

    /** The started instance. */
    public static h_2 a() {
        return instance;
    }

    /** The exit offer: no ad to show, so it returns false and the caller goes on finishing. */
    public boolean b(Activity activity) {
        Log.i("AppBrain", "exit offer for " + activity.getLocalClassName() + ": no ad server");
        return false;
    }
}
