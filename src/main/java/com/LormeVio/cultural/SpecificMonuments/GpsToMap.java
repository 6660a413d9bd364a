package com.LormeVio.cultural.SpecificMonuments;

import org.osmdroid.util.GeoPoint;

/**
 * Maps GPS positions onto the floor plan picture from the GPS positions of its four corners.
 * The corners may form any convex quadrilateral (a plan drawn at an angle to north): the mapping
 * is the projective one that takes each corner to the matching corner of the picture.
 */
public class GpsToMap {

    // Picture corners (unit square) -> GPS (lon, lat): x = (a u + b v + c) / (g u + h v + 1),
    // y = (d u + e v + f) / (g u + h v + 1). inv holds the inverse.
    private double[] inv;
    private int picHeight, picWidth;
    private mPoint picLeftTop = new mPoint(0, 0);

    /**
     * GPS positions of the picture's left-top, left-bottom, right-top and right-bottom corners.
     */
    public void Gps4Corner(GeoPoint leftTop, GeoPoint leftBottom, GeoPoint rightTop, GeoPoint rightBottom) {
        double x0 = leftTop.getLongitude(), y0 = leftTop.getLatitude();
        double x1 = rightTop.getLongitude(), y1 = rightTop.getLatitude();
        double x2 = rightBottom.getLongitude(), y2 = rightBottom.getLatitude();
        double x3 = leftBottom.getLongitude(), y3 = leftBottom.getLatitude();
        double a, b, c, d, e, f, g, h;
        double sx = x0 - x1 + x2 - x3, sy = y0 - y1 + y2 - y3;
        if (sx == 0 && sy == 0) {
            g = 0;
            h = 0;
        } else {
            double dx1 = x1 - x2, dx2 = x3 - x2, dy1 = y1 - y2, dy2 = y3 - y2;
            double den = dx1 * dy2 - dx2 * dy1;
            g = (sx * dy2 - dx2 * sy) / den;
            h = (dx1 * sy - sx * dy1) / den;
        }
        a = x1 - x0 + g * x1;
        b = x3 - x0 + h * x3;
        c = x0;
        d = y1 - y0 + g * y1;
        e = y3 - y0 + h * y3;
        f = y0;
        inv = new double[]{e - f * h, c * h - b, b * f - c * e,
                f * g - d, a - c * g, c * d - a * f,
                d * h - e * g, b * g - a * h, a * e - b * d};
    }

    /**
     * The picture as shown: its height and width in pixels and the view pixels of its left-top
     * and right-bottom corners.
     */
    public void PicData(int height, int width, mPoint leftTop, mPoint rightBottom) {
        picHeight = height;
        picWidth = width;
        picLeftTop = leftTop;
    }

    /**
     * The position as a fraction of the picture's width and height (0..1 inside it).
     */
    private double[] toUnit(GeoPoint gp) {
        double x = gp.getLongitude(), y = gp.getLatitude();
        double w = inv[6] * x + inv[7] * y + inv[8];
        return new double[]{(inv[0] * x + inv[1] * y + inv[2]) / w, (inv[3] * x + inv[4] * y + inv[5]) / w};
    }

    /**
     * True when the position lies on the plan (inside its four corners or on their edges).
     */
    public boolean checkInArea(GeoPoint gp) {
        if (inv == null)
            return false;
        double[] uv = toUnit(gp);
        double eps = 1e-9;
        return uv[0] >= -eps && uv[0] <= 1 + eps && uv[1] >= -eps && uv[1] <= 1 + eps;
    }

    /**
     * The position in view pixels (the picture's left-top corner added).
     */
    public mPoint gpsToPoint(GeoPoint gp) {
        mPoint p = gpsToPoint2(gp);
        return new mPoint(p.x + picLeftTop.x, p.y + picLeftTop.y);
    }

    /**
     * The position in pixels of the shown picture, from its left-top corner.
     */
    public mPoint gpsToPoint2(GeoPoint gp) {
        double[] uv = toUnit(gp);
        return new mPoint((int) Math.round(uv[0] * picWidth), (int) Math.round(uv[1] * picHeight));
    }
}
