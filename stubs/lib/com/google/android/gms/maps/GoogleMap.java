// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps Android API). The real map needs
// Google Play services on the device, which these machines lack; this plain replacement was written
// from the app's calls. It is not a map engine: it keeps the state the app reads back (markers, the
// camera, UI settings, info windows, listeners) and calls the app's listeners when the app's own calls
// cause it, as the real map would: after moveCamera/animateCamera the camera is already at its new place
// and OnCameraIdleListener runs once, posted on the main thread. Its MapView draws the markers as dots.
// Members marked "stand-in's own" are not in the real API; tests and the clustering stand-in use them.
package com.google.android.gms.maps;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnCameraIdleListener onCameraIdleListener;
    private boolean idlePending;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        invalidate();
        return marker;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update);
        postIdle();
    }

    /** The stand-in does not animate: the camera is at once at its end, the idle call comes posted. */
    public void animateCamera(CameraUpdate update) {
        setCamera(update);
        postIdle();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    // ---- The stand-in's own members (not in the real API) ----

    /** Stand-in's own: the markers on the map, in the order they were added (a copy). */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Stand-in's own: the marker whose info window is shown, or null. */
    Marker getShownInfoWindowMarker() {
        for (Marker m : markers) {
            if (m.isInfoWindowShown()) {
                return m;
            }
        }
        return null;
    }

    /**
     * Stand-in's own: a tap on the marker, as the real map handles it: the OnMarkerClickListener runs;
     * if there is none or it returns false, the camera moves to the marker and its info window opens.
     * Returns what the listener returned (false without one).
     */
    public boolean performMarkerClick(Marker marker) {
        boolean consumed = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
        if (!consumed && !marker.isRemoved()) {
            animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            marker.showInfoWindow();
        }
        return consumed;
    }

    /** Stand-in's own: a tap on the marker's info window: the OnInfoWindowClickListener runs. */
    public void performInfoWindowClick(Marker marker) {
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** Stand-in's own: where a position lies on the MapView, in pixels (Web Mercator around the camera). */
    PointF toScreenLocation(LatLng p) {
        double scale = scale();
        double dx = worldX(p.longitude) - worldX(camera.target.longitude);
        if (dx > 0.5) dx -= 1;
        if (dx < -0.5) dx += 1;
        double dy = worldY(p.latitude) - worldY(camera.target.latitude);
        return new PointF((float) (mapView.getWidth() / 2.0 + dx * scale), (float) (mapView.getHeight() / 2.0 + dy * scale));
    }

    /** Stand-in's own: the position at a point of the MapView, in pixels. */
    LatLng fromScreenLocation(float x, float y) {
        double scale = scale();
        double wx = worldX(camera.target.longitude) + (x - mapView.getWidth() / 2.0) / scale;
        double wy = worldY(camera.target.latitude) + (y - mapView.getHeight() / 2.0) / scale;
        return new LatLng(latitudeOf(wy), wx * 360.0 - 180.0);
    }

    /** Stand-in's own: Web Mercator x of a longitude, 0..1 across the world. */
    public static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Stand-in's own: Web Mercator y of a latitude, 0 (north) .. 1 (south). */
    public static double worldY(double latitude) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05113, Math.min(85.05113, latitude))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    /** Stand-in's own: the latitude at a Web Mercator y. */
    static double latitudeOf(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }

    // ---- Used by the stand-in's Marker and MapView only ----

    /** Called by Marker.remove. */
    public void removeMarker(Marker marker) {
        markers.remove(marker);
        invalidate();
    }

    /**
     * Called by Marker.showInfoWindow: builds the window with the InfoWindowAdapter, hiding any other.
     * The app sets its adapter (whose getInfoWindow always gives a view) before any marker can be tapped.
     */
    public void showInfoWindow(Marker marker) {
        View view = infoWindowAdapter.getInfoWindow(marker);
        for (Marker m : markers) {
            if (m != marker) {
                m.setInfoWindowState(false, null);
            }
        }
        marker.setInfoWindowState(true, view);
        invalidate();
    }

    /** Redraws the MapView. */
    public void invalidate() {
        mapView.postInvalidate();
    }

    private float density() {
        return mapView.getResources().getDisplayMetrics().density;
    }

    /** Pixels across the whole world at the camera's zoom (256 dp tiles). */
    private double scale() {
        return 256.0 * density() * Math.pow(2, camera.zoom);
    }

    private void setCamera(CameraUpdate update) {
        CameraPosition next = update.apply(camera, mapView.getWidth(), mapView.getHeight(), density());
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        camera = new CameraPosition(next.target, zoom);
        invalidate();
    }

    /** A drag on the MapView moves the camera; the idle call comes when the finger lifts (dragEnded). */
    void dragTo(LatLng target) {
        camera = new CameraPosition(target, camera.zoom);
        invalidate();
    }

    void dragEnded() {
        postIdle();
    }

    /** One idle call for a run of camera moves, posted on the main thread as the real map does. */
    private void postIdle() {
        if (idlePending) {
            return;
        }
        idlePending = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                idlePending = false;
                if (onCameraIdleListener != null) {
                    onCameraIdleListener.onCameraIdle();
                }
            }
        });
    }
}
