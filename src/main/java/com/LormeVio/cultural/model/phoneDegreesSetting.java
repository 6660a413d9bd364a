/*
 * Rotates a map Marker to the device's compass heading from one process-wide sensor listener.
 * getInstance creates the listener on first call with the application's SensorManager.
 * setMarkerRotation stores the marker to turn and, the first time it runs with a sensor manager,
 * registers for the rotation-vector sensor or, if the device has none, for the accelerometer and
 * magnetometer pair. onSensorChanged builds a rotation matrix from whichever source fired, turns
 * its azimuth into 0 to 360 degrees and applies it to the stored marker. Later setMarkerRotation
 * calls only replace the marker.
 */
package com.LormeVio.cultural.model;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.google.android.gms.maps.model.Marker;

/**
 * Turns the user's own pin with the compass heading. The sensors are registered once; the marker
 * given last is the one turned.
 */
public class phoneDegreesSetting implements SensorEventListener {
    /**
     * Created on the first getInstance call and shared by every caller; the Context given on later
     * calls is ignored.
     */
    private static phoneDegreesSetting mPhoneDegreesSetting;
    /**
     * Null when the first getInstance call had a null Context, and then setMarkerRotation never
     * registers sensors.
     */
    private SensorManager mSensorManager;
    private Marker mMarker;
    /**
     * Latest accelerometer and magnetometer readings, cloned because the framework may reuse a
     * SensorEvent's values array; the fallback builds a matrix only once both are set.
     */
    private float[] mGravity;
    private float[] mGeomagnetic;
    /**
     * Set after the first registration attempt even if no usable sensor was found, so later calls
     * don't try again.
     */
    private boolean registered = false;

    public static phoneDegreesSetting getInstance(Context context) {
        if (mPhoneDegreesSetting == null) {
            mPhoneDegreesSetting = new phoneDegreesSetting(context);
        }
        return mPhoneDegreesSetting;
    }

    private phoneDegreesSetting(Context context) {
        if (context != null) {
            // The application context is used rather than the caller's, so the long-lived instance
            // holds no activity.
            mSensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        }
    }

    public void setMarkerRotation(Marker marker) {
        mMarker = marker;
        if (!registered && mSensorManager != null) {
            Sensor rotation = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            if (rotation != null) {
                mSensorManager.registerListener(this, rotation, SensorManager.SENSOR_DELAY_UI);
            } else {
                Sensor acc = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                Sensor mag = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                if (acc != null && mag != null) {
                    mSensorManager.registerListener(this, acc, SensorManager.SENSOR_DELAY_UI);
                    mSensorManager.registerListener(this, mag, SensorManager.SENSOR_DELAY_UI);
                }
            }
            registered = true;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Both branches fill this 3x3 rotation matrix, and ok records whether it holds a usable
        // rotation.
        float[] R = new float[9];
        boolean ok = false;
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(R, event.values);
            ok = true;
        } else {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) mGravity = event.values.clone();
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) mGeomagnetic = event.values.clone();
            if (mGravity != null && mGeomagnetic != null) {
                // getRotationMatrix returns false when the readings give no rotation, for example
                // in free fall, and that update is then dropped.
                ok = SensorManager.getRotationMatrix(R, null, mGravity, mGeomagnetic);
            }
        }
        // Also returns when no marker is held, including after the catch below has cleared it.
        if (!ok || mMarker == null) return;
        float[] orientation = new float[3];
        SensorManager.getOrientation(R, orientation);
        // orientation[0] is the azimuth in radians from -π to π. Adding 360 before the modulo maps
        // it into 0 to 360, so -90° becomes 270° and 45° stays 45°.
        float degrees = (float) ((Math.toDegrees(orientation[0]) + 360) % 360);
        try {
            mMarker.setRotation(degrees);
        } catch (Exception e) {
            // The marker was removed from its map.
            mMarker = null;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
