/*
 * Gates the AR screen on three runtime permissions. onCreate checks them first and goes straight
 * on when all are already held, with no dialog. Otherwise it makes a single request, whose answer
 * arrives in onRequestPermissionsResult under REQUEST_PERMISSION. Every answer to that request
 * finishes this activity, whether or not mShowAR is opened.
 */
package com.LormeVio.cultural.SpecificMonuments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

/**
 * Asks for the camera and location permissions that AR route guidance needs, then opens mShowAR
 * and closes. A refused permission closes it without opening mShowAR. mShowAR takes its route,
 * goal and position from LocationOverlayActivity's static fields, so no extras are passed.
 */
public class CheckPermission extends Activity {
    private static final int REQUEST_PERMISSION = 0;
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hasPermissions()) {
            startShowAR();
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSION);
        }
    }

    private boolean hasPermissions() {
        for (String permission : PERMISSIONS) {
            // Stops at the first permission not granted, so all three must be held.
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSION) {
            return;
        }
        // An empty result array, which Android gives when the request is interrupted, counts as a
        // refusal.
        boolean granted = grantResults.length > 0;
        // One refusal refuses all: if the camera is granted but fine location is denied, the
        // message still shows and the activity closes.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            startShowAR();
        } else {
            Toast.makeText(this, "需要相機與定位權限才能使用AR導覽", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void startShowAR() {
        Intent intent = new Intent();
        intent.setClass(CheckPermission.this, mShowAR.class);
        startActivity(intent);
        // Finishing after starting mShowAR keeps this screen out of the back stack, so Back from
        // AR skips it.
        finish();
    }
}
