// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Maps Android API). The
// real map needs Google Play services on the device, which these machines lack; this plain replacement
// was written from the app's calls. Resources are decoded lazily, when the stand-in MapView draws.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(0, image);
    }
}
