/*
 * Launches the main satellite screen under Robolectric and checks its start state, how a
 * category's tracks reach the globe and ticker, switching category from the drawer, manual and
 * periodic refreshes, the ticker's scrolling colours and which users are asked about ads. Each
 * test launches a fresh activity through the harness, sometimes after seeding the satTypes or
 * premium preference. Loading runs off the test thread, so the tests poll the ticker's satellites
 * field until tracks arrive. Private state of the ticker, globe and renderer is read by field
 * name, so renaming those fields breaks these tests.
 */
package com.norriren.satellitedirector.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.norriren.satellitedirector.GeoPoint;
import com.norriren.satellitedirector.PrefsHelper;
import com.norriren.satellitedirector.R;
import com.norriren.satellitedirector.SatelliteTrack;
import com.norriren.satellitedirector.ui.GlRenderer;
import com.norriren.satellitedirector.ui.Globe;
import com.norriren.satellitedirector.ui.ticker.DotCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

/** The main screen: start, loading, categories, refreshes, and its ads */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppHarness {

    /**
     * Reads the ticker's current track array; it stays null until a load has handed tracks to the
     * ticker, and waitForTracks polls on exactly that.
     */
    static SatelliteTrack[] tracks(SatelliteActivity activity) {
        return field(activity.ticker, "satellites");
    }

    /**
     * The tests expect mode 0 right after boot, 1 when no tracks could be loaded, and 3 once
     * tracks are shown.
     */
    static int tickerMode(SatelliteActivity activity) {
        return field(activity.ticker, "mode");
    }

    /**
     * Fails with "satellites loaded" if waitFor gives up, otherwise returns the array held at that
     * moment; a later refresh can replace it with a new one.
     */
    static SatelliteTrack[] waitForTracks(SatelliteActivity activity) throws Exception {
        assertTrue("satellites loaded", waitFor(() -> tracks(activity) != null));
        return tracks(activity);
    }

    /**
     * True when any captured log line under the tag contains the text. The log is kept across
     * launches in one test, so adsOnlyForUsersWhoDidNotPay clears it before the second launch.
     */
    static boolean asked(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    /**
     * A saved category index of 2 must set the action bar title straight after boot, before any
     * load has finished, which is why mode is still 0.
     */
    @Test public void opensOnTheSavedCategory() throws Exception {
        PrefsHelper.putIntPref(context(), "satTypes", 2);
        SatelliteActivity activity = launchAtBoot().get();

        assertTrue(activity.getActionBar().isShowing());
        assertEquals("Space Stations", activity.getActionBar().getTitle());
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // The drawer holds 35 entries, with "Other" last at index 34.
        assertEquals(35, drawer.getAdapter().getCount());
        assertEquals("Other", drawer.getAdapter().getItem(34));
        assertEquals(0, tickerMode(activity));
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.GONE, activity.clearButton.getVisibility());
        // The globe view uses the renderer kept under key 1, so GlobeDrawingTest, which also calls
        // getInstance(1), drives this same object.
        assertSame(activity.globeView.renderer, GlRenderer.getInstance(1));
    }

    /**
     * After a full load the same track array must reach both the ticker and the Globe singleton,
     * with one zone ring per track and path rings sized from RefreshTask.MAX_PATH_POINTS.
     */
    @Test public void loadsTheCategoryOntoGlobeAndTicker() throws Exception {
        PrefsHelper.putIntPref(context(), "satTypes", 2);
        SatelliteActivity activity = launch().get();
        SatelliteTrack[] tracks = waitForTracks(activity);

        assertEquals(4, tracks.length);
        assertEquals("ISS (ZARYA)", tracks[0].getName());
        // The altitude is checked within a range rather than against an exact value.
        assertTrue(tracks[0].getAltitudeMeters() > 300000 && tracks[0].getAltitudeMeters() < 500000);
        assertEquals(3, tickerMode(activity));
        Globe globe = Globe.getInstance();
        assertSame(tracks, field(globe, "satellites"));
        assertEquals(4, ((double[][][]) field(globe, "zoneRings")).length);
        double[][] paths = field(globe, "pathRings");
        // Each path ring stores MAX_PATH_POINTS + 1 points as flat pairs, longitude first, so its
        // length is twice the point count; if MAX_PATH_POINTS were 10 the ring would hold 22
        // values.
        assertEquals((RefreshTask.MAX_PATH_POINTS + 1) * 2, paths[0].length);
        assertEquals(tracks[0].getLongitude(), paths[0][0], 1e-9);
        assertEquals(4, ((String[]) field(activity.globeView.renderer, "labels")).length);
    }

    /**
     * Two failure paths must both end in mode 1 without finishing the activity: a category whose
     * file the server does not have, then a refresh with the server stopped.
     */
    @Test public void missingFileOrNetworkShowsNoNetwork() throws Exception {
        PrefsHelper.putIntPref(context(), "satTypes", 5); // the stand-in holds no noaa.txt
        SatelliteActivity activity = launch().get();
        assertTrue(waitFor(() -> tickerMode(activity) == 1));
        assertNull(tracks(activity));

        // Requests go through a proxy on the stopped server's port, where nothing listens any
        // more, so the download cannot connect.
        int port = server.getPort();
        server.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port));
        // Mode is set to 3 by hand so the later wait for mode 1 can only pass once the failed
        // refresh has set it again.
        activity.ticker.setText(3, PrefsHelper.statusMessages[3]);
        // The clock moves on before refresh is clicked; refreshItemDropsGlobeAndDownloadsAgain
        // shows that a click straight after a refresh does not start another.
        advance(5000);
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertTrue(waitFor(() -> tickerMode(activity) == 1));
        assertFalse(activity.isFinishing());
    }

    /**
     * Clicking drawer entry 4 must retitle the screen, save 4 as satTypes, close the drawer, load
     * that category's tracks and log an ad request.
     */
    @Test public void drawerItemSelectsItsCategory() throws Exception {
        SatelliteActivity activity = launch().get();
        waitForTracks(activity);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ListView list = activity.findViewById(R.id.left_drawer);
        drawer.openDrawer(list, false);
        // While the drawer is open the title shows the app name instead of the category.
        assertEquals("Satellite Director", activity.getActionBar().getTitle());
        advance(5000);

        shadowOf(list).performItemClick(4);
        // The drawer slides shut over the next frames.
        for (int frame = 0; frame < 60; frame++) {
            // Each pass advances one 16 ms frame and lets the layout step its scroller, so 60
            // passes give 960 ms for the close.
            advance(16);
            drawer.computeScroll();
        }

        assertEquals("Weather", activity.getActionBar().getTitle());
        assertEquals(4, PrefsHelper.getIntPref(activity, "satTypes"));
        assertFalse(drawer.isDrawerOpen(list));
        // The track array is replaced asynchronously, so this polls until the new category's first
        // track shows up.
        assertTrue(waitFor(() -> "NOAA 19".equals(tracks(activity)[0].getName())));
        assertTrue(asked("Ads", "asked, none loaded"));
    }

    /**
     * A refresh from the menu must mark the globe not ready at once and later deliver a new array
     * of new track objects; a second click straight after must change nothing.
     */
    @Test public void refreshItemDropsGlobeAndDownloadsAgain() throws Exception {
        SatelliteActivity activity = launch().get();
        SatelliteTrack[] first = waitForTracks(activity);
        advance(5000);

        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertFalse((boolean) field(Globe.getInstance(), "ready"));
        // Taken after the first click, so the second click can be seen to leave it as it was.
        long started = activity.lastRefreshTime;
        assertTrue(waitFor(() -> tracks(activity) != first));
        assertNotSame(first[0], tracks(activity)[0]);

        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertEquals(started, activity.lastRefreshTime);
    }

    /**
     * After 30 s of clock the periodic refresh swaps in a new array but keeps the same track
     * objects, adding a path point instead of building new tracks.
     */
    @Test public void periodicRefreshReusesTheResponseAndGrowsPaths() throws Exception {
        SatelliteActivity activity = launch().get();
        SatelliteTrack[] first = waitForTracks(activity);
        GeoPoint start = ((ArrayList<GeoPoint>) field(first[0], "pathPoints")).get(0);
        // A short real-time pause lets the recomputed position differ from the first, which the
        // longitude check below depends on.
        Thread.sleep(50);

        advance(30000);
        assertTrue(waitFor(() -> tracks(activity) != first));
        assertSame(first[0], tracks(activity)[0]);
        ArrayList<GeoPoint> path = field(first[0], "pathPoints");
        // The first point plus the one added by the refresh gives two.
        assertEquals(2, path.size());
        assertNotEquals(start.longitude, first[0].getLongitude(), 0);
        assertEquals(3, tickerMode(activity));
    }

    /**
     * After boot only white status text scrolls; once the first refresh has loaded tracks and 10
     * more seconds pass, satellites' labels in their marker colours appear beside the white text.
     */
    @Test public void tickerScrollsStatusThenSatellitesInTheirColours() throws Exception {
        SatelliteActivity activity = launchAtBoot().get();
        int start = field(activity.ticker, "scrollOffset");
        advance(800);
        // 800 ms of clock moves the offset by 10 units, on average one unit per 80 ms.
        assertEquals(start - 10, (int) field(activity.ticker, "scrollOffset"));
        activity.ticker.selectSatellite(-1); // back to the middle of the view
        // DotCanvas keeps each circle's colour, so the colours the ticker drew can be read back.
        DotCanvas canvas = new DotCanvas();
        activity.ticker.draw(canvas);
        assertTrue(canvas.colors.size() > 20);
        assertTrue(canvas.colors.stream().allMatch(color -> color == Color.WHITE));

        advance(30000); // the first refresh after boot
        SatelliteTrack[] tracks = waitForTracks(activity);
        advance(10000); // the status text scrolls out, the satellites' labels come in
        canvas = new DotCanvas();
        activity.ticker.draw(canvas);
        int firstColour = tracks[0].getMarkerIcon().color;
        assertTrue(canvas.colors.contains(Color.WHITE));
        assertTrue(canvas.colors.contains(firstColour));
    }

    /**
     * An unpaid user's back press logs the exit offer; with premium set, neither the exit offer
     * nor any ad request is logged, even after selecting a satellite.
     */
    @Test public void adsOnlyForUsersWhoDidNotPay() throws Exception {
        SatelliteActivity activity = launch().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(asked("AppBrain", "exit offer"));

        // Clearing keeps the first launch's log lines from matching the paid user's checks.
        ShadowLog.clear();
        PrefsHelper.putBooleanPref(context(), "premium", true);
        SatelliteActivity paid = launch().get();
        paid.selectSatellite(3);
        paid.onBackPressed();
        assertTrue(paid.isFinishing());
        assertFalse(asked("AppBrain", "exit offer"));
        assertFalse(asked("Ads", "asked"));
    }
}
