/*
 * Keeps one satellite's latest sub-point, a bounded history of path points, its altitude and two
 * label pixel grids. Static helpers flatten arrays of tracks into the number arrays a renderer
 * consumes. Positions arrive through recordPosition, which the constructor calls first and which
 * decides on each update whether the path continues or restarts. computeSinglePath instead steps a
 * predict4java Satellite forward from the current time to build a future ground track.
 * categoryNames and sourceUrls are parallel tables of selectable satellite groups and the
 * addresses their element sets come from.
 */
package com.norriren.satellitedirector;

import android.util.Log;

import com.github.amsacode.predict4java.SatPos;
import com.github.amsacode.predict4java.Satellite;
import com.norriren.satellitedirector.ui.MarkerIcon;
import com.norriren.satellitedirector.ui.ticker.PathRenderer;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

public final class SatelliteTrack {
    /**
     * Both tables hold 35 entries matched by index, so a category added to one must go at the same
     * position in the other.
     */
    public static final String[] categoryNames = new String[]{"Last 30 day launches", "Top 100 Most visible", "Space Stations", "Comm. Geo Stationary", "Weather", "NOAA", "GOES", "Earth resources", "GPS Operational", "Search & Rescue", "Disaster Monitoring", "Tracking & Data Relaying", "Intelsat", "Gorizont", "Raduga", "Molniya", "Iridium", "Orbcomm", "Globalstar", "Amateur Radio", "Experimental", "Comms Other", "Glonass Operational", "Galileo", "Satellite-Based Augmentation System (WAAS/EGNOS/MSAS)", "Navy Navigation Satellite System (NNSS)", "Russian LEO Navigation", "Space & Earth Science", "Geodetic", "Engineering", "Education", "Miscellaneous Military", "Radar Calibration", "CubeSats", "Other"};
    public static final String[] sourceUrls = new String[]{"http://www.celestrak.com/NORAD/elements/tle-new.txt", "http://www.celestrak.com/NORAD/elements/visual.txt", "http://www.celestrak.com/NORAD/elements/stations.txt", "http://www.celestrak.com/NORAD/elements/geo.txt", "http://www.celestrak.com/NORAD/elements/weather.txt", "http://www.celestrak.com/NORAD/elements/noaa.txt", "http://www.celestrak.com/NORAD/elements/goes.txt", "http://www.celestrak.com/NORAD/elements/resource.txt", "http://www.celestrak.com/NORAD/elements/gps-ops.txt", "http://www.celestrak.com/NORAD/elements/sarsat.txt", "http://www.celestrak.com/NORAD/elements/dmc.txt", "http://www.celestrak.com/NORAD/elements/tdrss.txt", "http://www.celestrak.com/NORAD/elements/intelsat.txt", "http://www.celestrak.com/NORAD/elements/gorizont.txt", "http://www.celestrak.com/NORAD/elements/raduga.txt", "http://www.celestrak.com/NORAD/elements/molniya.txt", "http://www.celestrak.com/NORAD/elements/iridium.txt", "http://www.celestrak.com/NORAD/elements/orbcomm.txt", "http://www.celestrak.com/NORAD/elements/globalstar.txt", "http://www.celestrak.com/NORAD/elements/amateur.txt", "http://www.celestrak.com/NORAD/elements/x-comm.txt", "http://www.celestrak.com/NORAD/elements/other-comm.txt", "http://www.celestrak.com/NORAD/elements/glo-ops.txt", "http://www.celestrak.com/NORAD/elements/galileo.txt", "http://www.celestrak.com/NORAD/elements/sbas.txt", "http://www.celestrak.com/NORAD/elements/nnss.txt", "http://www.celestrak.com/NORAD/elements/musson.txt", "http://www.celestrak.com/NORAD/elements/science.txt", "http://www.celestrak.com/NORAD/elements/geodetic.txt", "http://www.celestrak.com/NORAD/elements/engineering.txt", "http://www.celestrak.com/NORAD/elements/education.txt", "http://www.celestrak.com/NORAD/elements/military.txt", "http://www.celestrak.com/NORAD/elements/radar.txt", "http://www.celestrak.com/NORAD/elements/cubesat.txt", "http://www.celestrak.com/NORAD/elements/other.txt"};
    /**
     * Set once in the constructor as kilometres times 1000.
     */
    double altitudeMeters;
    String name;
    /**
     * Ordered oldest first; recordPosition trims it from the front.
     */
    ArrayList<GeoPoint> pathPoints;
    double latitude;
    double longitude;
    MarkerIcon markerIcon;
    boolean[][][] labelPixels;
    /**
     * A value of 0 means no position has been recorded yet, and recordPosition treats it as a
     * restart.
     */
    long lastUpdateMillis;
    boolean[][][] futureLabelPixels;

    /**
     * Fills only row pathIndex; every other row stays an empty array. Entries alternate longitude
     * and latitude in degrees, the same order as in toCoordinateArrays.
     */
    public static double[][] computeSinglePath(int pathCount, int pathIndex, Satellite propagator) {
        int index = 0;
        Log.i("Satellite", "single sat path");
        // Rows that are not chosen get length 0 rather than null, so callers can iterate every
        // row. Example: pathCount 3 with pathIndex 1 gives rows of length 0, 240 and 0.
        double[][] paths = new double[pathCount][0];
        paths[pathIndex] = new double[240];
        long currentTimeMillis = System.currentTimeMillis();
        Date date = new Date(currentTimeMillis);
        // 120 positions, two minutes apart
        while (index < 240) {
            date.setTime(currentTimeMillis);
            // The ground-track call reads the state that calculateSatelliteVectors sets for this
            // date, so the two calls must stay in this order.
            propagator.calculateSatelliteVectors(date);
            SatPos position = propagator.calculateSatelliteGroundTrack();
            // Uses the same divisor as recordPosition. The first sample is at the current time and
            // the last is 238 minutes later.
            paths[pathIndex][index++] = position.getLongitude() / 0.017453277777777776d;
            paths[pathIndex][index++] = position.getLatitude() / 0.017453277777777776d;
            currentTimeMillis += 120000;
        }
        Log.i("Satellite", "single sat path ok ");
        return paths;
    }

    public static double[][] toCoordinateArrays(SatelliteTrack[] satelliteTracks, int maxPoints) {
        // Each row has room for maxPoints pairs, and a shorter path leaves trailing zeros. A track
        // with more points throws ArrayIndexOutOfBoundsException. recordPosition keeps up to
        // maxPathPoints + 1 points, so maxPoints must allow for that extra point.
        double[][] coordinates = new double[satelliteTracks.length][maxPoints * 2];
        int row = 0;
        for (SatelliteTrack satelliteTrack : satelliteTracks) {
            int column = 0;
            for (GeoPoint geoPoint : satelliteTrack.pathPoints) {
                coordinates[row][column++] = geoPoint.longitude;
                coordinates[row][column++] = geoPoint.latitude;
            }
            row++;
        }
        return coordinates;
    }

    public static double[][][] computeVisibilityGrids(SatelliteTrack[] satelliteTracks) {
        // Each track gets 25 rings of 19 pairs, which is 38 doubles per ring.
        double[][][] grids = new double[satelliteTracks.length][25][38];
        // One scratch point is reused for every track; destinationPoint only reads it.
        GeoPoint center = new GeoPoint();
        int trackIndex = 0;
        for (SatelliteTrack satelliteTrack : satelliteTracks) {
            // Scale grows with altitude as a fraction of 6378000 m and is capped at 4, which is
            // reached at about 19134 km of altitude.
            float scale = 1.0f + ((float) (satelliteTrack.altitudeMeters / 6378000.0d));
            if (scale > 4.0f) {
                scale = 4.0f;
            }
            center.latitude = satelliteTrack.latitude;
            center.longitude = satelliteTrack.longitude;
            // 25 rings around the sub-satellite point, each of 19 longitude/latitude pairs
            for (int ring = 0; ring < 25; ring++) {
                int column = 0;
                // Both 0 and 360 are included, so the last point repeats the first and closes the
                // ring.
                for (int bearing = 0; bearing <= 360; bearing += 20) {
                    // The ring radius in metres is 500000·scale/(ring + 2), so later rings are
                    // smaller. Example: an altitude of 400 km gives a scale of about 1.063, so
                    // ring 0 is about 265.7 km and ring 24 about 20.4 km.
                    GeoPoint point = GeoPoint.destinationPoint(bearing, center, 500000.0f * scale / (ring + 2));
                    grids[trackIndex][ring][column++] = point.longitude;
                    grids[trackIndex][ring][column++] = point.latitude;
                }
            }
            trackIndex++;
        }
        return grids;
    }

    public static double[] toAltitudeRatios(SatelliteTrack[] satelliteTracks) {
        double[] ratios = new double[satelliteTracks.length];
        int i = 0;
        for (SatelliteTrack satelliteTrack : satelliteTracks) {
            // Uses the same altitude fraction as the visibility scale, but rounded through float
            // and not capped.
            ratios[i] = (float) (satelliteTrack.altitudeMeters / 6378000.0d);
            i++;
        }
        return ratios;
    }

    public SatelliteTrack(double latitudeRadians, double longitudeRadians, double altitudeKm, String name, boolean trackPath, long timeMillis, int maxPathPoints) {
        this.pathPoints = new ArrayList<>();
        this.lastUpdateMillis = 0;
        // pathPoints must exist before this call, and lastUpdateMillis 0 makes it start a fresh
        // path. The coordinates are in radians and the altitude in kilometres.
        recordPosition(latitudeRadians, longitudeRadians, trackPath, timeMillis, maxPathPoints);
        this.altitudeMeters = 1000.0d * altitudeKm;
        this.name = name;
        // The (int) cast truncates the altitude and the integer format adds locale grouping, so
        // 35786.9 km becomes "35,786km" in an English locale.
        this.labelPixels = PathRenderer.parsePixels(name + " " + NumberFormat.getIntegerInstance().format((int) altitudeKm) + "km");
        this.futureLabelPixels = PathRenderer.parsePixels(name + ", Altitude " + NumberFormat.getIntegerInstance().format((int) altitudeKm) + "km, path for next 8 hours");
    }

    /**
     * Returns the path length after the update. When trackPath is false the path is left alone,
     * but the time and position still advance. A tracked call within 150 s after that therefore
     * extends the old path.
     */
    public final int recordPosition(double latitudeRadians, double longitudeRadians, boolean trackPath, long timeMillis, int maxPathPoints) {
        double latitudeDegrees = latitudeRadians / 0.017453277777777776d;
        double longitudeDegrees = longitudeRadians / 0.017453277777777776d;
        if (trackPath) {
            // A gap of more than 150 seconds starts a new path
            if (this.lastUpdateMillis == 0 || timeMillis - this.lastUpdateMillis > 150000) {
                this.pathPoints.clear();
            }
            // A point is removed only once the list already exceeds the limit, so the list holds
            // up to maxPathPoints + 1 points. With a limit of 100 the sizes go 100, then 101, and
            // stay at 101.
            if (this.pathPoints.size() > maxPathPoints) {
                this.pathPoints.remove(0);
            }
            this.pathPoints.add(new GeoPoint(latitudeDegrees, longitudeDegrees));
        }
        this.lastUpdateMillis = timeMillis;
        this.latitude = latitudeDegrees;
        this.longitude = longitudeDegrees;
        return this.pathPoints.size();
    }

    public final MarkerIcon getMarkerIcon() {
        // Built lazily on first request and sized by altitude in thousands of kilometres, so 400
        // km gives 0.4.
        if (this.markerIcon == null) {
            this.markerIcon = new MarkerIcon(((float) this.altitudeMeters) / 1000000.0f, 1.0f);
        }
        return this.markerIcon;
    }

    public final String getName() {
        return this.name;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public final double getAltitudeMeters() {
        return this.altitudeMeters;
    }

    /**
     * Returns the stored arrays themselves, so changes made by a caller show up in the track.
     */
    public final boolean[][][] getLabelPixels() {
        return this.labelPixels;
    }

    public final boolean[][][] getFutureLabelPixels() {
        return this.futureLabelPixels;
    }
}
