// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps Android API). The real map needs
// Google Play services on the device, which these machines lack; this plain replacement was written
// from the app's calls. It is not a map engine: it keeps the state the app reads back (markers, the
// camera, UI settings, info windows, listeners) and calls the app's listeners when the app's own calls
// cause it, as the real map would: after moveCamera/animateCamera the camera is already at its new place
// and OnCameraIdleListener runs once, posted on the main thread. Its MapView draws the markers as dots.
// Members marked "stand-in's own" are not in the real API; tests and the clustering stand-in use them.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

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

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnCameraIdleListener onCameraIdleListener;
    private boolean idlePending;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        Marker marker = new Marker(this, options);
        markers.add(marker);
        invalidate();
        return marker;
    }

    /** Removes every marker (and info window) from the map. */
    public void clear() {
        for (Marker m : markers) {
            m.markRemoved();
        }
        markers.clear();
        invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update);
        postIdle(null);
    }

    /** The stand-in does not animate: the camera is at once at its end, the callback and idle come posted. */
    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        setCamera(update);
        postIdle(callback);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        animateCamera(update, callback);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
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

    /** Stand-in's own: the markers on the map that are visible, in the order they were added. */
    public List<Marker> getMarkers() {
        List<Marker> visible = new ArrayList<>();
        for (Marker m : markers) {
            if (m.isVisible()) {
                visible.add(m);
            }
        }
        return visible;
    }

    /** Stand-in's own: the marker whose info window is shown, or null. */
    public Marker getShownInfoWindowMarker() {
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

    /** Stand-in's own: the MapView that holds this map. */
    public MapView getMapView() {
        return mapView;
    }

    /** Stand-in's own: where a position lies on the MapView, in pixels (Web Mercator around the camera). */
    public PointF toScreenLocation(LatLng p) {
        double scale = 256.0 * density() * Math.pow(2, camera.zoom);
        double dx = worldX(p.longitude) - worldX(camera.target.longitude);
        if (dx > 0.5) dx -= 1;
        if (dx < -0.5) dx += 1;
        double dy = worldY(p.latitude) - worldY(camera.target.latitude);
        return new PointF((float) (mapView.getWidth() / 2.0 + dx * scale), (float) (mapView.getHeight() / 2.0 + dy * scale));
    }

    /** Stand-in's own: the position at a point of the MapView, in pixels. */
    public LatLng fromScreenLocation(float x, float y) {
        double scale = 256.0 * density() * Math.pow(2, camera.zoom);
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
    public static double latitudeOf(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }

    // ---- Used by the stand-in's Marker and MapView only ----

    /** Called by Marker.remove. */
    public void removeMarker(Marker marker) {
        markers.remove(marker);
        invalidate();
    }

    /** Called by Marker.showInfoWindow: builds the window with the InfoWindowAdapter, hiding any other. */
    public void showInfoWindow(Marker marker) {
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (view == null) {
            // The default window shows title and snippet; without a title the real map shows none.
            if (marker.getTitle() == null || marker.getTitle().isEmpty()) {
                return;
            }
            TextView text = new TextView(mapView.getContext());
            String snippet = marker.getSnippet();
            text.setText(snippet == null || snippet.isEmpty() ? marker.getTitle() : marker.getTitle() + "\n" + snippet);
            text.setTextColor(Color.BLACK);
            text.setBackgroundColor(Color.WHITE);
            text.setPadding(12, 8, 12, 8);
            view = text;
        }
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

    private void setCamera(CameraUpdate update) {
        CameraPosition next = update.apply(camera, mapView.getWidth(), mapView.getHeight(), density());
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        camera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        invalidate();
    }

    /** A drag on the MapView moves the camera; the idle call comes when the finger lifts (dragEnded). */
    void dragTo(LatLng target) {
        camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
        invalidate();
    }

    void dragEnded() {
        postIdle(null);
    }

    /** One idle call for a run of camera moves, posted on the main thread as the real map does. */
    private void postIdle(final CancelableCallback callback) {
        if (callback == null && idlePending) {
            return;
        }
        idlePending = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFinish();
                }
                if (idlePending) {
                    idlePending = false;
                    if (onCameraIdleListener != null) {
                        onCameraIdleListener.onCameraIdle();
                    }
                }
            }
        });
    }
}
