/*
 * Activity base that handles runtime permissions and location updates for its subclasses. onCreate
 * inflates the layout the subclass names. checkPermission and requestPermission wrap the
 * support-library calls. A fully granted result of any request starts openGps, which pushes the
 * newest cached fix and then every new fix to the shared NoticeCenter. The location listener is
 * created once and removed in onDestroy.
 */
package com.LormeVio.cultural.model;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * Base of MainActivity. Sets the content view from getLayoutResourceId, checks and asks for
 * permissions, and with openGps feeds the position fixes of LocationManager into NoticeCenter.
 * After a granted request openGps runs.
 */
public abstract class ActivityForEasyPermissions extends Activity {

    /**
     * Created lazily by openGps and kept with the listener so onDestroy can unregister it.
     */
    private LocationManager mLocationManager;
    private LocationListener mLocationListener;

    protected abstract int getLayoutResourceId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());
    }

    /**
     * true only when every permission in perms is granted.
     */
    public boolean checkPermission(Context context, String[] perms) {
        // An empty array counts as granted.
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermission(int code, String[] perms) {
        ActivityCompat.requestPermissions(this, perms, code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is cancelled, counts as not granted; the
        // request code is not checked.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) granted = false;
        }
        if (granted) {
            openGps();
        }
    }

    /**
     * Starts location updates from the GPS and network providers, whichever the device has. The
     * last known fix goes to NoticeCenter first. Called again, it keeps the one listener.
     */
    public void openGps() {
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        if (mLocationManager == null) return;
        if (mLocationListener == null) {
            mLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    NoticeCenter.getInstance().setLocation(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
        }
        // Providers the device lacks are skipped in both loops below.
        List<String> providers = mLocationManager.getAllProviders();
        String[] wanted = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        try {
            Location last = null;
            for (String provider : wanted) {
                if (!providers.contains(provider)) continue;
                Location l = mLocationManager.getLastKnownLocation(provider);
                // Of the cached fixes the newest by time wins: a GPS fix timed 1000 loses to a
                // network fix timed 2000.
                if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
            }
            if (last != null) {
                NoticeCenter.getInstance().setLocation(last);
            }
            // Removing the listener first keeps repeated calls from stacking duplicate
            // registrations; updates then come at most every 1000 ms or 1 m of movement, delivered
            // on the main looper.
            mLocationManager.removeUpdates(mLocationListener);
            for (String provider : wanted) {
                if (!providers.contains(provider)) continue;
                mLocationManager.requestLocationUpdates(provider, 1000, 1, mLocationListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // Without location permission the calls throw SecurityException; it is printed and
            // openGps returns without updates.
            System.out.println("openGps " + e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super stops fixes from reaching NoticeCenter after the activity is
        // gone.
        if (mLocationManager != null && mLocationListener != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
        super.onDestroy();
    }
}
