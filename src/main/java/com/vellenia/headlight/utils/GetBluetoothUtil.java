/*
 * Finds the connected light among the devices DeviceConnectedBus holds.
 */
package com.vellenia.headlight.utils;

import android.content.Context;

import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.blelibrary.base.impl.BaseDevice;
import com.vellenia.headlight.device.LightDevice;

public class GetBluetoothUtil {

    /**
     * The light held on DeviceConnectedBus, or null when none is connected.
     */
    public static LightDevice getDevice(Context context) {
        // If several lights are connected, the first one the bus yields wins; other BaseDevice
        // types are skipped.
        for (BaseDevice device : DeviceConnectedBus.getInstance(context).getAllConnectDevice()) {
            if (device instanceof LightDevice) {
                return (LightDevice) device;
            }
        }
        return null;
    }
}
