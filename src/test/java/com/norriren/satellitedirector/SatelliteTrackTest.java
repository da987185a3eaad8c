/*
 * Checks SatelliteTrack in two ways. First, computeSinglePath fills only the requested row with a
 * ground track sampled every two minutes, and that track matches positions computed directly by
 * predict4java. Second, recordPosition caps a path's length and restarts it after a long gap in
 * time.
 */
package com.norriren.satellitedirector;

import static org.junit.Assert.assertEquals;

import com.github.amsacode.predict4java.SatPos;
import com.github.amsacode.predict4java.Satellite;
import com.github.amsacode.predict4java.SatelliteFactory;
import com.github.amsacode.predict4java.TLE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** A track's path and its hand-over to the globe */
@RunWith(RobolectricTestRunner.class)
public class SatelliteTrackTest {
    /**
     * Radians in one degree; dividing the library's radian angles by it gives the degrees that the
     * path arrays and getLatitude hold.
     */
    private static final double DEGREE = 0.017453277777777776;

    @Test public void singlePathIsLongitudeLatitudeEveryTwoMinutes() {
        Satellite iss = SatelliteFactory.createSatellite(new TLE(new String[] {"ISS (ZARYA)",
                "1 25544U 98067A   26349.51782528  .00016717  00000-0  29621-3 0  9997",
                "2 25544  51.6393 287.2104 0004823  59.7751 300.3635 15.50103472598127"}));
        long start = System.currentTimeMillis();
        // Asks for three rows with row 1 filled: 240 values, which is 120 longitude/latitude
        // pairs, while the other rows stay empty.
        double[][] paths = SatelliteTrack.computeSinglePath(3, 1, iss);

        assertEquals(0, paths[0].length);
        assertEquals(240, paths[1].length);
        assertEquals(0, paths[2].length);
        // Sample 0 is the start and sample 60 lies 60 × 120000 ms = 2 h later; pair n sits at
        // values 2n and 2n + 1. The 0.1 degree tolerance absorbs the milliseconds between reading
        // start and the call.
        for (int sample : new int[] {0, 60}) {
            iss.calculateSatelliteVectors(new Date(start + sample * 120000L));
            SatPos position = iss.calculateSatelliteGroundTrack();
            assertEquals(position.getLongitude() / DEGREE, paths[1][2 * sample], 0.1);
            assertEquals(position.getLatitude() / DEGREE, paths[1][2 * sample + 1], 0.1);
        }
    }

    @Test public void pathGrowsUpToItsLimitAndRestartsAfterAGap() {
        SatelliteTrack track = new SatelliteTrack(0.1, 0.2, 400, "ONE", true, 1000, 2);
        // Positions come 30 s apart; the count climbs from 2 to 3 and then stays at 3.
        assertEquals(2, track.recordPosition(0.11, 0.21, true, 31000, 2));
        assertEquals(3, track.recordPosition(0.12, 0.22, true, 61000, 2));
        assertEquals(3, track.recordPosition(0.13, 0.23, true, 91000, 2));
        // With false the count stays at 3, yet getLatitude already reads this new latitude, in
        // degrees.
        assertEquals(3, track.recordPosition(0.14, 0.24, false, 121000, 2));
        assertEquals(0.14 / DEGREE, track.getLatitude(), 1e-9);

        double[][] coordinates = SatelliteTrack.toCoordinateArrays(
                new SatelliteTrack[] {track}, 4);
        // Pairs come out as longitude then latitude in degrees. The pair read first is the second
        // recorded point, so the starting point has left the path. Room for 4 points leaves value
        // 6 at zero.
        assertEquals(0.21 / DEGREE, coordinates[0][0], 1e-9);
        assertEquals(0.11 / DEGREE, coordinates[0][1], 1e-9);
        assertEquals(0, coordinates[0][6], 0);

        // A call 150001 ms after the last one restarts the path with this point alone.
        assertEquals(1, track.recordPosition(0.15, 0.25, true, 121000 + 150001, 2));
    }
}
