// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Maps Android API). The real map
// needs Google Play services on the device, which these machines lack; written from the app's calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
