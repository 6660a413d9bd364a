/*
 * Holds a context and, on request, switches the default Bluetooth adapter on.
 */
package com.LormeVio.cultural.model;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

/**
 * Turns Bluetooth on for the beacon positioning of the indoor guide.
 */
public class BluetoothSetting {
    private Context mContext;

    public BluetoothSetting(Context context) {
        mContext = context;
    }

    public void OpenBluetooth() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // A device without Bluetooth has no adapter; enable is asked only when the adapter is
            // off.
            if (adapter != null && !adapter.isEnabled()) {
                adapter.enable();
            }
        } catch (SecurityException e) {
            System.out.println("OpenBluetooth " + e.toString());
        }
    }
}
