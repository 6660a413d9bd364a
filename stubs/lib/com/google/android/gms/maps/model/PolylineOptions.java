// Stand-in for com.google.android.gms.maps.model.PolylineOptions (Google Maps Android API). The real
// map needs Google Play services on the device, which these machines lack; this plain replacement was
// written from the app's calls, which only build one and pass nothing to it: it keeps nothing.
package com.google.android.gms.maps.model;

public final class PolylineOptions {
}
