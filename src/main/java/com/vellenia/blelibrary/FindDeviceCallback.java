/*
 * Receives scan matches, either one device at a time or as a list.
 */
package com.vellenia.blelibrary;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface FindDeviceCallback {
    void findDevices(List<BluetoothDevice> devices);

    void findDevice(BluetoothDevice device);
}
