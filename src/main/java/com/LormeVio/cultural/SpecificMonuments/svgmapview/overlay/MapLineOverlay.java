/*
 * Draws a route as a polyline over the plan. draw copies the plan-pixel points into one flat
 * array, maps them all through the plan-to-view matrix at once and strokes the path in view
 * pixels, so the line width follows screen density and not zoom. A filled dot marks the first
 * point and a ring marks the last point; taps and lifecycle calls do nothing.
 */
package com.LormeVio.cultural.SpecificMonuments.svgmapview.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

import com.LormeVio.cultural.SpecificMonuments.mPoint;
import com.LormeVio.cultural.SpecificMonuments.svgmapview.SVGMapView;

import java.util.ArrayList;
import java.util.List;

/**
 * The walking route on the plan: a line through points given in plan pixels, from the start (a
 * dot) to the goal (a ring). Its width stays the same at every zoom.
 */
public class MapLineOverlay extends SVGMapBaseOverlay {

    private final SVGMapView mapView;
    private List<mPoint> lineList = new ArrayList<mPoint>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint endPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapLineOverlay(SVGMapView mapView) {
        this.mapView = mapView;
        // Widths are view pixels times density: at density 2 the line is 10 px wide, the start dot
        // has radius 10, and the goal ring has radius 16 with a 6 px stroke.
        float density = mapView.getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.rgb(0, 120, 255));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(5 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        endPaint.setColor(Color.rgb(0, 120, 255));
        endPaint.setStrokeWidth(3 * density);
    }

    public void setLineList(ArrayList<mPoint> lineList) {
        // A null list becomes an empty one so draw never meets null; the given list is kept by
        // reference, so later changes to it show on the next draw.
        this.lineList = lineList == null ? new ArrayList<mPoint>() : lineList;
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix, float zoom, float rotate) {
        // One point gives no segment, so nothing is drawn, not even the end marks.
        if (lineList.size() < 2)
            return;
        float[] pts = new float[lineList.size() * 2];
        for (int i = 0; i < lineList.size(); i++) {
            pts[2 * i] = lineList.get(i).x;
            pts[2 * i + 1] = lineList.get(i).y;
        }
        matrix.mapPoints(pts);
        Path path = new Path();
        path.moveTo(pts[0], pts[1]);
        for (int i = 2; i < pts.length; i += 2) {
            path.lineTo(pts[i], pts[i + 1]);
        }
        canvas.drawPath(path, linePaint);
        float r = linePaint.getStrokeWidth();
        // One paint serves both end marks, so its style is set before each circle.
        endPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(pts[0], pts[1], r, endPaint);
        endPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(pts[pts.length - 2], pts[pts.length - 1], r * 1.6f, endPaint);
    }

    @Override
    public void onTap(MotionEvent event) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
