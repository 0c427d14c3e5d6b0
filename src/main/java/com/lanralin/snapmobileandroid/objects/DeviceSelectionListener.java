package com.lanralin.snapmobileandroid.objects;

import android.bluetooth.BluetoothDevice;

import com.lanralin.snapmobileandroid.utilities.services.AppConnection;

/**
 * Told when a Bluetooth device row is picked: route the call audio of item (the call's Telecom
 * connection, or null) to device.
 */
public interface DeviceSelectionListener {
    void onDeviceSelected(AppConnection item, BluetoothDevice device);
}
