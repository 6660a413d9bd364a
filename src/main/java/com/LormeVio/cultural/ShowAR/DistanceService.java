package com.LormeVio.cultural.ShowAR;

import com.google.android.gms.maps.model.LatLng;

/**
 * Distance between two positions on the earth.
 */
public class DistanceService {
    private static final double EARTH_RADIUS = 6378137; // 公尺

    /**
     * Great-circle distance in metres by the haversine formula.
     */
    public static double getDistanceByMath(LatLng start, LatLng end) {
        double lat1 = Math.toRadians(start.latitude);
        double lat2 = Math.toRadians(end.latitude);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(end.longitude - start.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }
}
