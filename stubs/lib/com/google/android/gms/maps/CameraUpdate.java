// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps Android API). The real map needs
// Google Play services on the device, which these machines lack; this plain replacement was written
// from the app's calls. An update computes the new camera from the current one and the map's size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    /** The camera after this update, given the current camera and the map view size in pixels. */
    abstract CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight, float density);
}
