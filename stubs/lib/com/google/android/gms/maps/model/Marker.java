// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps Android API). The real map needs
// Google Play services on the device, which these machines lack; this plain replacement was written
// from the app's calls. A Marker belongs to the stand-in GoogleMap that added it: remove() takes it off
// that map's list, showInfoWindow() asks the map's InfoWindowAdapter for the window's view.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private LatLng position;
    private final String title;
    private BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private float rotation;
    private boolean removed;
    private boolean infoWindowShown;
    private View infoWindowView;

    /** Made by GoogleMap.addMarker only. */
    public Marker(GoogleMap map, MarkerOptions options) {
        if (options.position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.rotation = options.rotation;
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

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        changed();
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        changed();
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
        if (removed) {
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

    /** True once remove() ran. */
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

    private void changed() {
        map.invalidate();
    }
}
