// Stand-in for com.google.android.gms.maps.model.CameraPosition (Google Maps Android API). The real map
// needs Google Play services on the device, which these machines lack; this plain replacement was
// written from the app's calls: the camera's target and zoom (the app never tilts or turns the map).
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
