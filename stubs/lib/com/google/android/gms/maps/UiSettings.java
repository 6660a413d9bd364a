// Stand-in for com.google.android.gms.maps.UiSettings (Google Maps Android API). The real map needs
// Google Play services on the device, which these machines lack; written from the app's calls. The
// settings are not kept; the stand-in map draws no controls.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    /** The stand-in map never rotates: nothing to keep. */
    public void setRotateGesturesEnabled(boolean enabled) {
    }

    /** The stand-in map draws no toolbar: nothing to keep. */
    public void setMapToolbarEnabled(boolean enabled) {
    }
}
