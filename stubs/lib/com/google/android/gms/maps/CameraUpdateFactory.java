// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Maps Android API). The real map
// needs Google Play services on the device, which these machines lack; this plain replacement was
// written from the app's calls. newLatLngBounds fits the bounds with Web Mercator math on 256 dp tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int w, int h, float density) {
                return new CameraPosition(latLng, c.zoom);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int w, int h, float density) {
                return new CameraPosition(latLng, zoom);
            }
        };
    }

    /** Fits the bounds in a map of the given size in pixels, less the padding on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int w, int h, float density) {
                return fit(bounds, width, height, padding, density);
            }
        };
    }

    private static CameraPosition fit(LatLngBounds b, int width, int height, int padding, float density) {
        double x1 = GoogleMap.worldX(b.southwest.longitude);
        double x2 = GoogleMap.worldX(b.northeast.longitude);
        double y1 = GoogleMap.worldY(b.northeast.latitude);
        double y2 = GoogleMap.worldY(b.southwest.latitude);
        double tile = 256.0 * density;
        double w = Math.max(1, width - 2 * padding);
        double h = Math.max(1, height - 2 * padding);
        double zx = x2 > x1 ? log2(w / (tile * (x2 - x1))) : GoogleMap.MAX_ZOOM;
        double zy = y2 > y1 ? log2(h / (tile * (y2 - y1))) : GoogleMap.MAX_ZOOM;
        float zoom = (float) Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, Math.min(zx, zy)));
        LatLng center = new LatLng(GoogleMap.latitudeOf((y1 + y2) / 2), (b.southwest.longitude + b.northeast.longitude) / 2);
        return new CameraPosition(center, zoom);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
