/*
 * Checks the duration events the activity package sends, read back from lines logged under the
 * Analytics tag. Launching and closing the main screen yields one ResumePause hit and one
 * CreateDestroy hit. A start time planted in the tracker's private map is sorted into a labelled
 * range of seconds.
 */
package com.norriren.satellitedirector.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/** Duration events of the main screen, in their buckets */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest extends AppHarness {

    /**
     * Only log lines starting with "hit " count as sent events, kept in the order they were
     * logged.
     */
    private static List<String> hits() {
        return ShadowLog.getLogsForTag("Analytics").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("hit ")).collect(Collectors.toList());
    }

    @Test public void mainScreenSendsItsDurations() throws Exception {
        ActivityController<SatelliteActivity> controller = launch();
        controller.pause();
        controller.stop().destroy();
        List<String> hits = hits();
        // Pausing sends ResumePause, labelled 0..2 because no clock time passed; destroying then
        // sends CreateDestroy.
        assertEquals(2, hits.size());
        assertTrue(hits.get(0), hits.get(0).contains("&ea=ResumePause")
                && hits.get(0).contains("&el=0..2") && hits.get(0).contains("&an=Satellite"));
        assertTrue(hits.get(1), hits.get(1).contains("&ea=CreateDestroy"));
    }

    @Test public void durationsFallIntoTheirBuckets() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        AnalyticsTracker tracker = new AnalyticsTracker(activity.getApplication(), "UA-1", "");
        HashMap<String, Long> timings = field(tracker, "timings");
        String key = "DurationResumePause" + activity;
        // Each elapsed time sits about half a second from a bound. For example, 4600 ms still
        // falls in 2..4 while 5200 ms is 4..8, and 80500 ms is 60..80 while 81500 ms is 80... A
        // start 1000 ms in the future lands in the top range.
        long[] elapsed = {2500, 3500, 4600, 5200, 60500, 61500, 80500, 81500, -1000};
        String[] buckets = {"0..2", "2..4", "2..4", "4..8", "40..60", "60..80", "60..80", "80..",
                "80.."};
        for (int i = 0; i < elapsed.length; i++) {
            ShadowLog.clear();
            // Plants a start time that many milliseconds back, under the key trackPause reads for
            // this activity.
            timings.put(key, System.currentTimeMillis() - elapsed[i]);
            tracker.trackPause(activity);
            assertTrue(elapsed[i] + " ms: " + hits(), hits().get(0).contains("&el=" + buckets[i] + ","));
        }
        ShadowLog.clear();
        // No new start time was planted since the last pause, so this pause sends nothing.
        tracker.trackPause(activity);
        assertEquals(0, hits().size());
    }
}
