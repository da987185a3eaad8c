/*
 * Measures how long each activity stays created and how long it stays resumed, and reports each
 * span as an event labelled with a coarse duration bucket. Start calls store a wall-clock
 * timestamp in a map under a key made of action, category and the activity's toString. The
 * matching stop call looks up that key, turns the gap into whole seconds, removes the entry and
 * hands an event to the tracker built in the constructor. A stop with no earlier start for its key
 * sends nothing.
 */
package com.norriren.satellitedirector.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.HashMap;

/** Tracker to wrap Google Analytics, providing helper functions to help track sessions and user
 * actions */
public final class AnalyticsTracker {
    /** tracker object from google */
    private final com.google.android.gms.analytics.o tracker;
    /**
     * Start times in milliseconds. An entry exists only between a start and its matching stop.
     */
    private final HashMap<String, Long> timings;

    /**
     * Joins with no separator, so a key matches only when the whole concatenated string is equal.
     */
    private static String joinKey(String prefix, String suffix) { return prefix + suffix; }

    /** Constructor. Creates the analytics tracker for the given tracking id and app name */
    public AnalyticsTracker(Application app, String trackingId, String appName) {
        this.timings = new HashMap<>();
        com.google.android.gms.analytics.f gaInstance =
                com.google.android.gms.analytics.f.a((Context) app);
        com.google.android.gms.analytics.f.g().a();
        gaInstance.a(app);

        com.google.android.gms.analytics.o gaTracker = gaInstance.a(trackingId);
        gaTracker.d();
        gaTracker.e();
        gaTracker.b();
        // An empty name skips this call. A null appName would throw a NullPointerException here.
        if(appName.length() > 0) {
            gaTracker.a(appName);
        }
        gaTracker.c();
        tracker = gaTracker;
    }

    private void startTiming(String action, String category, String suffix) {
        String key = joinKey(action + category, suffix);
        // A second start before a stop overwrites the first timestamp, so only the latest start is
        // measured.
        timings.put(key, System.currentTimeMillis());
    }

    private void stopTiming(String action, String category, String suffix) {
        String key = joinKey(action + category, suffix);
        if(timings.containsKey(key)) {
            long started = timings.get(key);
            long elapsed = System.currentTimeMillis() - started;
            timings.remove(key);

            // Integer division truncates. 2999 ms gives 2 and lands in "0..2", and 4500 ms gives 4
            // and lands in "2..4".
            long elapsedSeconds = elapsed / 1000;
            String bucket;
            // Each bucket includes its upper bound: exactly 8 s is "4..8" and 9 s is "8..15". A
            // negative result, from the wall clock moving back, fails every test and falls to
            // "80..".
            if(elapsedSeconds >= 0 && elapsedSeconds <= 2) { bucket = "0..2";
            } else if(elapsedSeconds > 2 && elapsedSeconds <= 4) { bucket = "2..4";
            } else if(elapsedSeconds > 4 && elapsedSeconds <= 8) { bucket = "4..8";
            } else if(elapsedSeconds > 8 && elapsedSeconds <= 15) { bucket = "8..15";
            } else if(elapsedSeconds > 15 && elapsedSeconds <= 25) { bucket = "15..25";
            } else if(elapsedSeconds > 25 && elapsedSeconds <= 40) { bucket = "25..40";
            } else if(elapsedSeconds > 40 && elapsedSeconds <= 60) { bucket = "40..60";
            } else if(elapsedSeconds > 60 && elapsedSeconds <= 80) { bucket = "60..80";
            } else { bucket = "80.."; }
            com.google.android.gms.analytics.j event = new com.google.android.gms.analytics.j()
                    .a(action).b(category)
                    .c(bucket).a(elapsedSeconds);
            tracker.a(event.a());
        }
    }

    /** Call this when this activity is resumed */
    public final void trackResume(Activity activity) {
        // The key ends in this instance's toString, so the pause must come from the same activity
        // object to close this timing.
        startTiming("Duration", "ResumePause", activity.toString());
    }

    /** Call this when this activity is paused */
    public final void trackPause(Activity activity) {
        stopTiming("Duration", "ResumePause", activity.toString());
    }

    /** Call this when this activity is created */
    public final void trackCreate(Activity activity) {
        // This uses a different category from resume/pause, so both spans can run at once for one
        // activity.
        startTiming("Duration", "CreateDestroy", activity.toString());
    }

    /** Call this when this activity is destroyed */
    public final void trackDestroy(Activity activity) {
        stopTiming("Duration", "CreateDestroy", activity.toString());
    }
}
