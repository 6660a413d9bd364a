// Stand-in for com.google.maps.android.MarkerManager (Google Maps Android utility library). The real
// library runs only on the Google map, which needs Google Play services on the device, which these
// machines lack; this plain replacement was written from the app's calls. A Collection is a named set
// of markers on the stand-in GoogleMap: ClusterManager keeps its item markers in one and its cluster
// markers in another, and the app reads them back with getMarkers().
package com.google.maps.android;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashSet;
import java.util.Set;

public class MarkerManager {
    private final GoogleMap map;

    public MarkerManager(GoogleMap map) {
        this.map = map;
    }

    public Collection newCollection() {
        return new Collection();
    }

    public class Collection {
        private final Set<Marker> markers = new LinkedHashSet<>();

        public Marker addMarker(MarkerOptions options) {
            Marker marker = map.addMarker(options);
            markers.add(marker);
            return marker;
        }

        public boolean remove(Marker marker) {
            if (markers.remove(marker)) {
                marker.remove();
                return true;
            }
            return false;
        }

        public void clear() {
            for (Marker marker : markers) {
                marker.remove();
            }
            markers.clear();
        }

        /** The markers of this collection still on the map. */
        public java.util.Collection<Marker> getMarkers() {
            java.util.List<Marker> live = new java.util.ArrayList<>();
            for (Marker marker : markers) {
                if (!marker.isRemoved()) {
                    live.add(marker);
                }
            }
            return java.util.Collections.unmodifiableCollection(live);
        }
    }
}
