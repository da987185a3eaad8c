package com.norriren.satellitedirector.activity;

import com.github.amsacode.predict4java.SatPos;
import com.github.amsacode.predict4java.Satellite;
import com.norriren.satellitedirector.PrefsHelper;
import com.norriren.satellitedirector.SatelliteTrack;
import com.veltavo.http.HttpRequestTask;
import com.veltavo.http.ResponseCache;

import java.util.Date;

/**
 * Loads the element sets of the selected category, propagates them to now and hands the tracks
 * to the globe and the ticker on the UI thread.
 */
final class RefreshTask extends Thread {
    /** Most points a track's path keeps (recordPosition keeps up to one more) */
    static final int MAX_PATH_POINTS = 40;

    /**
     * Label count of the last hand-over: the renderer reuses its label arrays while the element
     * sets stay the same, so a changed count needs them built anew.
     */
    private static int shownLabelCount = -1;

    final SatelliteActivity activity;
    final boolean showAttributions;
    final boolean overrideLastRefresh;

    RefreshTask(SatelliteActivity activity, boolean showAttributions, boolean overrideLastRefresh) {
        this.activity = activity;
        this.showAttributions = showAttributions;
        this.overrideLastRefresh = overrideLastRefresh;
    }

    @Override public final void run() {
        if(showAttributions) {
            showStatus(2);
        }
        String url = SatelliteTrack.sourceUrls[PrefsHelper.getIntPref(activity, "satTypes")];
        ResponseCache cache = new ResponseCache(url);
        boolean newElementSets = new HttpRequestTask(url, overrideLastRefresh).load(cache);
        if(cache.entries.isEmpty()) {
            showStatus(1);
            return;
        }

        long now = System.currentTimeMillis();
        Date date = new Date(now);
        final SatelliteTrack[] tracks = new SatelliteTrack[cache.entries.size()];
        for(int i = 0; i < tracks.length; ++i) {
            Satellite satellite = cache.entries.get(i);
            satellite.calculateSatelliteVectors(date);
            SatPos position = satellite.calculateSatelliteGroundTrack();
            if(i < cache.records.size()) {
                tracks[i] = cache.records.get(i);
                tracks[i].recordPosition(position.getLatitude(), position.getLongitude(), true,
                        now, MAX_PATH_POINTS);
            } else {
                tracks[i] = new SatelliteTrack(position.getLatitude(), position.getLongitude(),
                        position.getAltitude(), satellite.getTLE().getName(), true, now,
                        MAX_PATH_POINTS);
                cache.records.add(tracks[i]);
            }
        }

        final double[][][] footprints = SatelliteTrack.computeVisibilityGrids(tracks);
        final int selected = activity.selectedIndex;
        final double[][] paths = selected >= 0 && selected < tracks.length
                ? SatelliteTrack.computeSinglePath(tracks.length, selected,
                        cache.entries.get(selected))
                : SatelliteTrack.toCoordinateArrays(tracks, MAX_PATH_POINTS + 1);
        final double[] altitudeRatios = SatelliteTrack.toAltitudeRatios(tracks);
        final int labelCount = activity.labelCount;
        final boolean rebuildLabels = newElementSets || labelCount != shownLabelCount;
        shownLabelCount = labelCount;

        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                // Drops the globe's buffers so that it builds them from the new tracks.
                activity.globeView.setSatellites(false, null, null, null, null, 3, 0,
                        activity.satelliteIcon);
                activity.globeView.setSatellites(rebuildLabels, tracks, footprints, paths,
                        altitudeRatios, 3, labelCount, activity.satelliteIcon);
                activity.ticker.setSatellites(tracks);
                activity.ticker.setText(3, PrefsHelper.statusMessages[3]);
            }
        });
    }

    /** Shows statusMessages[mode] in the ticker, in that mode */
    private void showStatus(final int mode) {
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                activity.ticker.setText(mode, PrefsHelper.statusMessages[mode]);
            }
        });
    }
}
