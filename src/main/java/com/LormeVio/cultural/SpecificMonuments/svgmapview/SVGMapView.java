package com.LormeVio.cultural.SpecificMonuments.svgmapview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.LormeVio.cultural.SpecificMonuments.svgmapview.overlay.SVGMapBaseOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a floor plan picture that one finger pans, two fingers zoom (and turn, when the controller
 * allows it), with layers drawn over it in list order.
 * <p>
 * Plan pixels are the pixels of the picture given to loadMap; one matrix takes them to view
 * pixels. loadMap fits the picture into the view, centred; getmapZoom() is that fitted scale, so
 * a point measured on the fitted picture divided by it gives plan pixels. Child views added with
 * addView (info windows, placed in view pixels) move along when the map is panned or zoomed.
 */
public class SVGMapView extends FrameLayout {

    private static final float MIN_ZOOM = 0.5f, MAX_ZOOM = 8f; // times the fitted scale

    private final List<SVGMapBaseOverlay> overLays = new ArrayList<SVGMapBaseOverlay>();
    private final Matrix matrix = new Matrix();
    private final SVGMapController controller = new SVGMapController();
    private SVGMapViewListener listener;
    private Bitmap mapBitmap;
    private float mapZoom = 1f;
    private MapSurface surface;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector tapDetector;
    private float lastX, lastY, lastAngle;
    private int lastPointers;

    public SVGMapView(Context context) {
        super(context);
        init(context);
    }

    public SVGMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SVGMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        surface = new MapSurface(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = getCurrentZoom();
                float factor = detector.getScaleFactor();
                float target = Math.max(mapZoom * MIN_ZOOM, Math.min(mapZoom * MAX_ZOOM, zoom * factor));
                Matrix delta = new Matrix();
                delta.postScale(target / zoom, target / zoom, detector.getFocusX(), detector.getFocusY());
                apply(delta);
                return true;
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A copy: a tapped marker may change the layer list (the route line).
                for (SVGMapBaseOverlay overlay : new ArrayList<SVGMapBaseOverlay>(overLays)) {
                    overlay.onTap(e);
                }
                return true;
            }
        });
    }

    public void registerMapViewListener(SVGMapViewListener listener) {
        this.listener = listener;
    }

    public SVGMapController getController() {
        return controller;
    }

    /**
     * Shows the picture fitted into the view. A null picture reports onMapLoadError.
     */
    public void loadMap(Bitmap bitmap) {
        if (bitmap == null) {
            if (listener != null)
                listener.onMapLoadError();
            return;
        }
        mapBitmap = bitmap;
        int viewW = getWidth(), viewH = getHeight();
        if (viewW <= 0 || viewH <= 0) {
            // Not laid out yet: the plan is fitted to the screen, as ImageViewSetting does.
            viewW = getResources().getDisplayMetrics().widthPixels;
            viewH = getResources().getDisplayMetrics().heightPixels;
        }
        mapZoom = Math.min((float) viewW / bitmap.getWidth(), (float) viewH / bitmap.getHeight());
        matrix.reset();
        matrix.postScale(mapZoom, mapZoom);
        matrix.postTranslate((viewW - bitmap.getWidth() * mapZoom) / 2, (viewH - bitmap.getHeight() * mapZoom) / 2);
        if (listener != null)
            listener.onMapLoadComplete();
        refresh();
    }

    public List<SVGMapBaseOverlay> getOverLays() {
        return overLays;
    }

    /**
     * Redraws the plan and its layers.
     */
    public void refresh() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            surface.invalidate();
        } else {
            surface.postInvalidate();
        }
    }

    /**
     * The scale at which loadMap fitted the plan into the view (view pixels per plan pixel).
     */
    public float getmapZoom() {
        return mapZoom;
    }

    /**
     * Plan pixels of a view pixel.
     */
    public float[] getMapCoordinateWithScreenCoordinate(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = new float[]{x, y};
        inverse.mapPoints(p);
        return p;
    }

    /**
     * View pixels of a plan pixel.
     */
    public float[] getMapCoordinateWithScreenCoordinate2(float x, float y) {
        float[] p = new float[]{x, y};
        matrix.mapPoints(p);
        return p;
    }

    /**
     * Pans the map so that what is at view pixel (x, y) comes to the centre of the view.
     */
    public void mapCenter(float x, float y) {
        Matrix delta = new Matrix();
        delta.postTranslate(getWidth() / 2f - x, getHeight() / 2f - y);
        apply(delta);
    }

    private float getCurrentZoom() {
        float[] v = new float[9];
        matrix.getValues(v);
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    private float getCurrentRotate() {
        float[] v = new float[9];
        matrix.getValues(v);
        return (float) Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]));
    }

    /**
     * Moves the map, and the child views over it, by delta (in view pixels).
     */
    private void apply(Matrix delta) {
        matrix.postConcat(delta);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == surface)
                continue;
            int w = child.getWidth() > 0 ? child.getWidth() : Math.max(0, child.getLayoutParams().width);
            int h = child.getHeight() > 0 ? child.getHeight() : Math.max(0, child.getLayoutParams().height);
            // An info window hangs from its bottom centre, over its marker.
            float[] anchor = new float[]{child.getX() + w / 2f, child.getY() + h};
            delta.mapPoints(anchor);
            child.setX(anchor[0] - w / 2f);
            child.setY(anchor[1] - h);
        }
        refresh();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mapBitmap == null)
            return super.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);

        int pointers = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < pointers; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= pointers;
        y /= pointers;
        float angle = pointers > 1 ? angle(event) : 0;

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || pointers != lastPointers
                || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_POINTER_DOWN) {
            // A finger came or went: measure from here on.
            lastX = x;
            lastY = y;
            lastAngle = angle;
            lastPointers = action == MotionEvent.ACTION_POINTER_UP ? -1 : pointers;
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            Matrix delta = new Matrix();
            delta.postTranslate(x - lastX, y - lastY);
            if (pointers > 1 && controller.isRotationGestureEnabled()) {
                delta.postRotate(angle - lastAngle, x, y);
            }
            apply(delta);
            lastX = x;
            lastY = y;
            lastAngle = angle;
        }
        return true;
    }

    private float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    /**
     * The plan and its layers, under the child views.
     */
    private class MapSurface extends View {
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

        MapSurface(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mapBitmap == null)
                return;
            canvas.drawBitmap(mapBitmap, matrix, paint);
            float zoom = getCurrentZoom(), rotate = getCurrentRotate();
            for (SVGMapBaseOverlay overlay : new ArrayList<SVGMapBaseOverlay>(overLays)) {
                overlay.draw(canvas, matrix, zoom, rotate);
            }
        }
    }
}
