/*
 * Holds a latitude/longitude pair in degrees and provides spherical-earth helpers.
 * destinationPoint walks a distance in metres along a bearing. isWithinRange combines it with the
 * private greatCircleDistance to test whether a middle point lies near the great circle from start
 * to end. The fields stay in degrees; angles become radians only inside the calculations.
 */
package com.norriren.satellitedirector;

public final class GeoPoint {
    public double latitude;
    public double longitude;

    public GeoPoint() {
    }

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Converts degrees to radians through 2π/360; toDegrees is its inverse, so a round trip
     * returns the input up to rounding.
     */
    private static double toRadians(double degrees) {
        return (6.283185307179586d * degrees) / 360.0d;
    }

    /**
     * Computes the haversine central angle and scales it by a radius that depends on the two
     * points' mean latitude. A null on either side gives 0 instead of an exception, and
     * isWithinRange passes that through when middle is null.
     */
    private static double greatCircleDistance(GeoPoint from, GeoPoint to) {
        if (from == null || to == null) {
            return 0.0d;
        }
        double toLatitude = toRadians(to.latitude);
        double fromLatitude = toRadians(from.latitude);
        double deltaLongitude = toRadians(from.longitude) - toRadians(to.longitude);
        double sin = Math.sin((fromLatitude - toLatitude) / 2.0d);
        double cos = Math.cos(toLatitude) * Math.cos(fromLatitude);
        double sin2 = Math.sin(deltaLongitude / 2.0d);
        double haversine = (sin * sin) + ((sin2 * sin2) * cos);
        double centralAngle = Math.atan2(Math.sqrt(haversine), Math.sqrt(1.0d - haversine)) * 2.0d;
        double eccentricity = Math.sqrt(0.006574295401024166d);
        // The radius is 6378000 m times sqrt(1 − constant), divided by 1 −
        // (sqrt(constant)·sin(mean latitude))². At the equator it is this smaller value, and it
        // grows slightly towards the poles.
        double semiMinorAxis = 6378000.0d * Math.sqrt(1.0d - eccentricity * eccentricity);
        double scaledSin = Math.sin((toLatitude + fromLatitude) / 2.0d) * eccentricity;
        return semiMinorAxis / (1.0d - scaledSin * scaledSin) * centralAngle;
    }

    /**
     * Uses the spherical destination formula on a radius of 6378000 m, with the bearing in degrees
     * clockwise from north: bearing 0 raises latitude and 90 raises longitude. A distance of 0
     * returns the start point. The resulting longitude is not wrapped, so heading east from 170°
     * can give a value above 180.
     */
    public static GeoPoint destinationPoint(double bearing, GeoPoint start, double distance) {
        double startLatitude = toRadians(start.latitude);
        double startLongitude = toRadians(start.longitude);
        double bearingRadians = toRadians(bearing);
        double latitude = Math.asin((Math.sin(startLatitude) * Math.cos(distance / 6378000.0d)) + ((Math.cos(startLatitude) * Math.sin(distance / 6378000.0d)) * Math.cos(bearingRadians)));
        double longitude = Math.atan2((Math.sin(bearingRadians) * Math.sin(distance / 6378000.0d)) * Math.cos(startLatitude), Math.cos(distance / 6378000.0d) - (Math.sin(startLatitude) * Math.sin(latitude))) + startLongitude;
        GeoPoint destination = new GeoPoint();
        destination.latitude = toDegrees(latitude);
        destination.longitude = toDegrees(longitude);
        return destination;
    }

    /**
     * Walks from start towards end as far as middle is from start,
     * and checks whether middle lies closer than the given distance to that spot.
     */
    public static final boolean isWithinRange(GeoPoint start, GeoPoint middle, GeoPoint end, int maxDistance) {
        double startLatitude = toRadians(start.latitude);
        double endLatitude = toRadians(end.latitude);
        double startLongitude = toRadians(start.longitude);
        double deltaLongitude = toRadians(end.longitude) - startLongitude;
        // Initial bearing from start to end, moved from the atan2 range into [0, 360).
        double bearing = (toDegrees(Math.atan2(Math.sin(deltaLongitude) * Math.cos(endLatitude), (Math.cos(startLatitude) * Math.sin(endLatitude)) - (Math.sin(startLatitude) * Math.cos(endLatitude) * Math.cos(deltaLongitude)))) + 360.0d) % 360.0d;
        // The distance from start to middle is walked along the start→end bearing, and middle is
        // measured against the point reached. The comparison is strict, so a maxDistance of 0 is
        // never met. A null middle makes both distances 0, so the result is simply 0 <
        // maxDistance.
        return greatCircleDistance(middle, destinationPoint(bearing, start, greatCircleDistance(start, middle))) < maxDistance;
    }

    private static double toDegrees(double radians) {
        return (360.0d * radians) / 6.283185307179586d;
    }
}
