// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps Android API). The real
// map needs Google Play services on the device, which these machines lack; this plain replacement was
// written from the app's calls. It keeps where the image comes from (a drawable resource, a Bitmap, or
// a default-marker hue) so the stand-in MapView can draw it and tests can read it back.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

public final class BitmapDescriptor {
    private final int resourceId;
    private Bitmap bitmap;
    private final float hue;

    BitmapDescriptor(int resourceId, Bitmap bitmap, float hue) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.hue = hue;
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

    /** The hue of a default marker (0..360), or -1 for an image. */
    public float getHue() {
        return hue;
    }

    /** A colour to draw when there is no image. */
    public int getColor() {
        return Color.HSVToColor(new float[]{hue < 0 ? 0f : hue, 1f, 0.9f});
    }
}
