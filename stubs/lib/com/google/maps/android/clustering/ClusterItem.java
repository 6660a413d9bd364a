// Stand-in for com.google.maps.android.clustering.ClusterItem (Google Maps Android utility library). The
// real library runs only on the Google map, which needs Google Play services on the device, which these
// machines lack; written from the app's calls.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
