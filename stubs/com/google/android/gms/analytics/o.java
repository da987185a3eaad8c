package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/** Stand-in for an analytics tracker: a hit is written to the log with the tracker's fields. */
public final class o {
    private final String trackingId;
    private String appName = "";
    boolean exceptionReporting;
    boolean advertisingIdCollection;
    boolean autoActivityTracking;
    boolean sessionStart;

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

    /** Tracks activities automatically. */
    public void c() {
        autoActivityTracking = true;
    }

    /** Reports uncaught exceptions. */
    public void d() {
        exceptionReporting = true;
    }

    /** Collects the advertising id. */
    public void e() {
        advertisingIdCollection = true;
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
