package com.LormeVio.cultural.RouteCalculation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.view.View;

/**
 * The AR route overlay: a path drawn from the bottom centre of the screen toward the next route
 * node, then bending toward the one after it. Angles are in degrees, clockwise from straight up
 * the screen (the way the camera faces).
 */
public class DrawView extends View {

    /**
     * A node coordinate of 2000 means there is no such node.
     */
    private static final double NO_NODE = 2000;

    private final int viewW, viewH;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Geometry geometry = new Geometry();

    private int ang = 0;
    private boolean hasData = false;
    private double myLat, myLon, lat1, lon1, lat2, lon2;
    private int correctAng;

    public DrawView(Context context, int w, int h) {
        super(context);
        viewW = w;
        viewH = h;
        paint.setColor(Color.argb(170, 0, 170, 255));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(Math.max(8, w / 12f));
    }

    /**
     * A fixed turn added to the whole path.
     */
    public void setAng(int ang) {
        this.ang = ang;
    }

    /**
     * My position, the next node and the node after it (2000, 2000 for none), and correctAng: the
     * angle between where the camera faces and the next node.
     */
    public void setData(double myLat, double myLon, double lat1, double lon1, double lat2, double lon2, int correctAng) {
        this.myLat = myLat;
        this.myLon = myLon;
        this.lat1 = lat1;
        this.lon1 = lon1;
        this.lat2 = lat2;
        this.lon2 = lon2;
        this.correctAng = correctAng;
        hasData = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData)
            return;
        int w = getWidth() > 0 ? getWidth() : viewW;
        int h = getHeight() > 0 ? getHeight() : viewH;

        float[] d = new float[1];
        Location.distanceBetween(myLat, myLon, lat1, lon1, d);
        // 1 m of way is drawn as 1% of the screen height, kept between 15% and 45%.
        float leg1 = h * Math.max(0.15f, Math.min(0.45f, d[0] / 100f));
        double a1 = Math.toRadians(correctAng + ang);

        path.reset();
        float x = w / 2f, y = h;
        path.moveTo(x, y);
        x += (float) (Math.sin(a1) * leg1);
        y -= (float) (Math.cos(a1) * leg1);
        path.lineTo(x, y);

        if (lat2 != NO_NODE && lon2 != NO_NODE) {
            float b1 = geometry.calculateTeoreticalAzimuth2(lat1, lon1, myLat, myLon);
            float b2 = geometry.calculateTeoreticalAzimuth2(lat2, lon2, lat1, lon1);
            double a2 = a1 + Math.toRadians(b2 - b1);
            float leg2 = h * 0.25f;
            path.lineTo(x + (float) (Math.sin(a2) * leg2), y - (float) (Math.cos(a2) * leg2));
        }
        canvas.drawPath(path, paint);
    }
}
