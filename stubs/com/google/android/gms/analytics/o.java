package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/** Stand-in for an analytics tracker: a hit is written to the log with the tracker's fields. */
public final class o {
    private final String trackingId;
    private String appName = "";
    private boolean sessionStart;

    o(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Sets the app name sent with each hit. */
    public void a(String appName) {
        this.appName = appName;
    }

    /** Starts a new session with the next hit. */
    public void b() {
        sessionStart = true;
    }

    /** Tracks activities automatically: the app sends its own events, so nothing more here. */
    public void c() {
    }

    /** Reports uncaught exceptions: no analytics server to report them to. */
    public void d() {
    }

    /** Collects the advertising id: there is none without the ad SDK. */
    public void e() {
    }

    /** Sends a hit. */
    public void a(Map<String, String> hit) {
        Map<String, String> fields = new TreeMap<>(hit);
        fields.put("&tid", trackingId);
        fields.put("&an", appName);
        if (sessionStart) {
            fields.put("&sc", "start");
            sessionStart = false;
        }
        Log.i("Analytics", "hit " + fields);
    }
}
