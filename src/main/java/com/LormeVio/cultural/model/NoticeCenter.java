package com.LormeVio.cultural.model;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Holds the user's position. Before any fix it is the default below; every fix that openGps
 * receives replaces it, and every added listener hears of it on the main thread.
 */
public class NoticeCenter {
    private static NoticeCenter mNoticeCenter;
    //預設位置 (臺南)
    public static double Mylat = 22.9971;
    public static double Mylon = 120.2026;

    private final ArrayList<OnDataChangedListener> mListeners = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static NoticeCenter getInstance() {
        if (mNoticeCenter == null) {
            mNoticeCenter = new NoticeCenter();
        }
        return mNoticeCenter;
    }

    public double getLat() {
        return Mylat;
    }

    public double getLon() {
        return Mylon;
    }

    public void setLocation(Location location) {
        setLatLng(location.getLatitude(), location.getLongitude());
    }

    public void setLatLng(double lat, double lon) {
        Mylat = lat;
        Mylon = lon;
        final LatLng latLng = new LatLng(lat, lon);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyDataChanged(latLng);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataChanged(latLng);
                }
            });
        }
    }

    private void notifyDataChanged(LatLng latLng) {
        // A copy, so a listener may add or remove listeners while being called.
        ArrayList<OnDataChangedListener> listeners = new ArrayList<>(mListeners);
        for (OnDataChangedListener l : listeners) {
            l.onDataChanged(latLng);
        }
    }

    public interface OnDataChangedListener {
        void onDataChanged(LatLng latLng);
    }

    public void addOnDataChangedListener(OnDataChangedListener listener) {
        mListeners.add(listener);
    }

    /**
     * Removes the listener added last (the screen that is closing), so the map's listener stays.
     */
    public void removeOnDataChangedListener() {
        if (!mListeners.isEmpty()) {
            mListeners.remove(mListeners.size() - 1);
        }
    }
}
