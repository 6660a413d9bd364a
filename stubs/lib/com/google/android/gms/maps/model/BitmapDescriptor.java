// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps Android API). The real
// map needs Google Play services on the device, which these machines lack; this plain replacement was
// written from the app's calls. It keeps where the image comes from (a drawable resource or a Bitmap)
// so the stand-in MapView can draw it and tests can read it back.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

public final class BitmapDescriptor {
    private final int resourceId;
    private Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    // ---- The stand-in's own accessors (not in the real API), for the stand-in map and tests ----

    /** The drawable resource id given to fromResource, or 0. */
    public int getResourceId() {
        return resourceId;
    }

    /** The Bitmap given to fromBitmap, or the resource decoded once with the given resources (may be null). */
    public Bitmap getBitmap(Resources resources) {
        if (bitmap == null && resourceId != 0 && resources != null) {
            try {
                bitmap = BitmapFactory.decodeResource(resources, resourceId);
            } catch (RuntimeException e) {
                bitmap = null;
            }
        }
        return bitmap;
    }

    /** A colour to draw when the image cannot be decoded. */
    public int getColor() {
        return Color.rgb(230, 0, 0);
    }
}
