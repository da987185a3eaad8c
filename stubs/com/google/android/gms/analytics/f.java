package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Google Analytics entry point. There is no analytics server here: trackers
 * write their hits to the log.
 */
public final class f {
    private static f instance;

    private f() {
    }

    /** The instance for the given context. */
    public static f a(Context context) {
        if (instance == null) {
            instance = new f();
        }
        return instance;
    }

    /** The instance's dispatch settings (the instance itself here). */
    public static f g() {
        return instance;
    }

    /** Dispatches pending hits: each hit is written when it is sent, so none are pending. */
    public void a() {
        Log.d("Analytics", "dispatch: nothing pending");
    }

    /** Reports the application's activities: the app sends its own events, so nothing here. */
    public void a(Application application) {
    }

    /** A tracker for the given tracking id. */
    public o a(String trackingId) {
        return new o(trackingId);
    }
}
