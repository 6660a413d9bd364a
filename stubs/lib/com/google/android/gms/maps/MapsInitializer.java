// Stand-in for com.google.android.gms.maps.MapsInitializer (Google Maps Android API). The real map needs
// Google Play services on the device, which these machines lack; written from the app's calls. There is
// nothing to load here: initialize always succeeds.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Returns 0 (ConnectionResult.SUCCESS). */
    public static synchronized int initialize(Context context) {
        return 0;
    }
}
