package com.LormeVio.cultural.RouteCalculation;

/**
 * Plane geometry on coordinates in degrees, for the short distances inside one monument. Each
 * method takes its points in the order the caller gives (lat,lon or lon,lat); the results keep
 * that order.
 */
public class Geometry {

    /**
     * Result of getProjectivePoint: the first and second coordinate of the projected point.
     */
    public double MyX = 0;
    public double MyY = 0;

    /**
     * Turns smaller than this, in degrees, count as going straight on.
     */
    private static final double STRAIGHT_DEGREES = 15;

    /**
     * Which way the path 1 -> 2 -> 3 turns at point 2: 1 right, -1 left, 0 straight on (or a point
     * repeated). Longitudes are scaled by cos(latitude) so that angles are true on the ground.
     */
    public int turnRightOrLeft(double lat1, double lon1, double lat2, double lon2, double lat3, double lon3) {
        double k = Math.cos(Math.toRadians(lat2));
        double ax = (lon2 - lon1) * k, ay = lat2 - lat1;
        double bx = (lon3 - lon2) * k, by = lat3 - lat2;
        if ((ax == 0 && ay == 0) || (bx == 0 && by == 0))
            return 0;
        double cross = ax * by - ay * bx;
        double dot = ax * bx + ay * by;
        double turn = Math.toDegrees(Math.atan2(cross, dot));
        if (Math.abs(turn) < STRAIGHT_DEGREES)
            return 0;
        // x east, y north: a positive cross product turns counter-clockwise, to the left.
        return turn > 0 ? -1 : 1;
    }

    /**
     * Distance from P to the segment AB, in the units of the coordinates.
     */
    public double minDistanceBetweenPoint2Segment(double x1, double y1, double x2, double y2, double px, double py) {
        MPoint m = minReachPointBetweenPoint2Segment(x1, y1, x2, y2, px, py);
        return Math.hypot(px - m.getX(), py - m.getY());
    }

    /**
     * The point of the segment AB nearest to P: the foot of the perpendicular when it falls on the
     * segment, else the nearer end.
     */
    public MPoint minReachPointBetweenPoint2Segment(double x1, double y1, double x2, double y2, double px, double py) {
        double dx = x2 - x1, dy = y2 - y1;
        double len2 = dx * dx + dy * dy;
        if (len2 == 0)
            return new MPoint(x1, y1);
        double t = ((px - x1) * dx + (py - y1) * dy) / len2;
        if (t <= 0)
            return new MPoint(x1, y1);
        if (t >= 1)
            return new MPoint(x2, y2);
        return new MPoint(x1 + t * dx, y1 + t * dy);
    }

    /**
     * Projects P onto the line through A and B (not limited to the segment) and leaves the result
     * in MyX, MyY. When A and B coincide there is no line, and MyX, MyY get defX, defY.
     */
    public void getProjectivePoint(double x1, double y1, double x2, double y2, double px, double py,
                                   double defX, double defY) {
        double dx = x2 - x1, dy = y2 - y1;
        double len2 = dx * dx + dy * dy;
        if (len2 == 0) {
            MyX = defX;
            MyY = defY;
            return;
        }
        double t = ((px - x1) * dx + (py - y1) * dy) / len2;
        MyX = x1 + t * dx;
        MyY = y1 + t * dy;
    }

    /**
     * Bearing from my position to the point in degrees clockwise from north, on the flat
     * lat/lon grid (as showARAllPoi computes it). 0 when both positions are the same.
     */
    public float calculateTeoreticalAzimuth(double lat, double lon, double myLat, double myLon) {
        double dDeltaX = lat - myLat;
        double dDeltaY = lon - myLon;
        if (dDeltaX == 0 && dDeltaY == 0)
            return 0f;
        double dAngle = Math.toDegrees(Math.atan(Math.abs(dDeltaY / dDeltaX)));
        if (dDeltaX > 0 && dDeltaY >= 0)
            return (float) dAngle;
        if (dDeltaX <= 0 && dDeltaY > 0)
            return 180 - (float) dAngle;
        if (dDeltaX < 0 && dDeltaY <= 0)
            return 180 + (float) dAngle;
        return 360 - (float) dAngle;
    }

    /**
     * Bearing from my position to the point in degrees clockwise from north, 0 to below 360, with
     * the longitude difference scaled by cos(latitude) so that it matches a compass heading.
     */
    public float calculateTeoreticalAzimuth2(double lat, double lon, double myLat, double myLon) {
        double north = lat - myLat;
        double east = (lon - myLon) * Math.cos(Math.toRadians((lat + myLat) / 2));
        if (north == 0 && east == 0)
            return 0f;
        double a = Math.toDegrees(Math.atan2(east, north));
        if (a < 0)
            a += 360;
        return (float) (a >= 360 ? a - 360 : a);
    }

    /**
     * Where a point at bearing azimuth lies for someone facing heading ang (both in degrees):
     * 0 ahead (within 15 degrees), 1 to the right, -1 to the left (up to 60 degrees), -2 out of
     * view.
     */
    public int pointAng_getLatLng(int ang, float azimuth) {
        double diff = (azimuth - ang) % 360;
        if (diff > 180)
            diff -= 360;
        if (diff <= -180)
            diff += 360;
        if (Math.abs(diff) > 60)
            return -2;
        if (diff > 15)
            return 1;
        if (diff < -15)
            return -1;
        return 0;
    }
}
