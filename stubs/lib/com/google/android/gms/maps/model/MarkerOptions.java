// Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Maps Android API). The real map
// needs Google Play services on the device, which these machines lack; this plain replacement was
// written from the app's calls and keeps only what they use.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    BitmapDescriptor icon;
    float anchorU = 0.5f;
    float anchorV = 1.0f;
    float rotation;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /** Nothing reads a snippet (the app's info window shows only the title): it is not kept. */
    public MarkerOptions snippet(String snippet) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    /** The stand-in map has no marker dragging: the flag is not kept. */
    public MarkerOptions draggable(boolean draggable) {
        return this;
    }
}
