// Stand-in for com.google.android.gms.maps.MapView (Google Maps Android API). The real map needs Google
// Play services on the device, which these machines lack; this plain replacement was written from the
// app's calls. It is a FrameLayout holding one stand-in GoogleMap: as with the real view, getMapAsync
// calls back (posted on the main thread) once onCreate has been forwarded. It draws no tiles, only a
// plain background, the markers (their icon, or a coloured dot) around the camera target with Web
// Mercator math, and the info window shown. A tap on a marker or on the info window goes to the map's
// listeners as on a real map; a drag pans the camera.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF infoWindowRect = new RectF();
    private boolean created;
    private float downX;
    private float downY;
    private boolean dragging;

    /**
     * This stub has only the layout-inflation constructor; the real class can also be built in
     * code, for example from a Context alone or with GoogleMapOptions.
     */
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (created) {
            post(callback);
        } else {
            waiting.add(callback);
        }
    }

    /**
     * The bundle is ignored in this stub; the real view restores the saved map state from it.
     */
    public void onCreate(Bundle savedInstanceState) {
        created = true;
        for (OnMapReadyCallback callback : waiting) {
            post(callback);
        }
        waiting.clear();
    }

    /**
     * Empty in this stub, unlike the real MapView, where the host must forward this call to resume
     * the map.
     */
    public void onResume() {
    }

    private void post(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(232, 236, 224));
        float density = getResources().getDisplayMetrics().density;
        infoWindowRect.setEmpty();
        for (Marker m : map.getMarkers()) {
            PointF p = map.toScreenLocation(m.getPosition());
            BitmapDescriptor icon = m.getIcon();
            Bitmap b = icon == null ? null : icon.getBitmap(getResources());
            canvas.save();
            canvas.rotate(m.getRotation(), p.x, p.y);
            if (b != null) {
                canvas.drawBitmap(b, p.x - b.getWidth() * m.getAnchorU(), p.y - b.getHeight() * m.getAnchorV(), paint);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(icon == null ? Color.RED : icon.getColor());
                canvas.drawCircle(p.x, p.y, 8 * density, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(p.x, p.y, 8 * density, paint);
                paint.setStyle(Paint.Style.FILL);
            }
            canvas.restore();
        }
        Marker shown = map.getShownInfoWindowMarker();
        if (shown != null && shown.getInfoWindowView() != null) {
            View v = shown.getInfoWindowView();
            v.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            PointF p = map.toScreenLocation(shown.getPosition());
            float left = p.x - v.getMeasuredWidth() / 2f;
            float top = p.y - 40 * density - v.getMeasuredHeight();
            infoWindowRect.set(left, top, left + v.getMeasuredWidth(), top + v.getMeasuredHeight());
            canvas.save();
            canvas.translate(left, top);
            v.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * This stub handles only one-finger drags and taps; the real view also zooms on pinch and
     * double tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float slop = 8 * getResources().getDisplayMetrics().density;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
                    dragging = true;
                    PointF centre = new PointF(getWidth() / 2f - (event.getX() - downX), getHeight() / 2f - (event.getY() - downY));
                    map.dragTo(map.fromScreenLocation(centre.x, centre.y));
                    downX = event.getX();
                    downY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.dragEnded();
                } else {
                    tap(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    private void tap(float x, float y) {
        Marker shown = map.getShownInfoWindowMarker();
        if (shown != null && infoWindowRect.contains(x, y)) {
            map.performInfoWindowClick(shown);
            return;
        }
        float reach = 24 * getResources().getDisplayMetrics().density;
        Marker hit = null;
        float best = reach * reach;
        for (Marker m : map.getMarkers()) {
            PointF p = map.toScreenLocation(m.getPosition());
            float d = (p.x - x) * (p.x - x) + (p.y - y) * (p.y - y);
            if (d <= best) {
                best = d;
                hit = m;
            }
        }
        if (hit != null) {
            map.performMarkerClick(hit);
        } else if (shown != null) {
            shown.hideInfoWindow();
        }
    }
}
