// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps Android API). The real map needs
// Google Play services on the device, which these machines lack; this plain replacement was written
// from the app's calls. A Marker belongs to the stand-in GoogleMap that added it: remove() takes it off
// that map's list, showInfoWindow() asks the map's InfoWindowAdapter for the window's view.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private static int nextId;

    private final GoogleMap map;
    private final String id;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private float rotation;
    private boolean draggable;
    private boolean visible;
    private boolean flat;
    private float alpha;
    private float zIndex;
    private Object tag;
    private boolean removed;
    private boolean infoWindowShown;
    private View infoWindowView;

    /** Made by GoogleMap.addMarker only. */
    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.id = "m" + (nextId++);
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.rotation = options.getRotation();
        this.draggable = options.isDraggable();
        this.visible = options.isVisible();
        this.flat = options.isFlat();
        this.alpha = options.getAlpha();
        this.zIndex = options.getZIndex();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        changed();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        changed();
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
        changed();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        changed();
    }

    public void setAnchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        changed();
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        changed();
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            infoWindowShown = false;
        }
        changed();
    }

    public boolean isFlat() {
        return flat;
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        changed();
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        changed();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Takes the marker (and its info window) off its map. */
    public void remove() {
        if (!removed) {
            removed = true;
            infoWindowShown = false;
            map.removeMarker(this);
        }
    }

    /** Shows this marker's info window (hiding any other on the map), built by the map's InfoWindowAdapter. */
    public void showInfoWindow() {
        if (removed || !visible) {
            return;
        }
        map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        if (infoWindowShown) {
            infoWindowShown = false;
            changed();
        }
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    // ---- The stand-in's own members (not in the real API), for the stand-in map and tests ----

    /** The icon set on the marker (null: the default marker). */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    /** The view the InfoWindowAdapter gave for the window last shown (null if none was shown or given). */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    /** True once remove() ran or the map was cleared. */
    public boolean isRemoved() {
        return removed;
    }

    /** Called by GoogleMap only. */
    public void setInfoWindowState(boolean shown, View view) {
        infoWindowShown = shown;
        if (shown) {
            infoWindowView = view;
        }
    }

    /** Called by GoogleMap.clear only. */
    public void markRemoved() {
        removed = true;
        infoWindowShown = false;
    }

    public GoogleMap getMap() {
        return map;
    }

    private void changed() {
        map.invalidate();
    }

    @Override
    public String toString() {
        return "Marker{" + id + " " + title + " " + position + "}";
    }
}
