/*
 * Keeps one process-wide registry of BaseDevice objects, keyed by their mMac string. addDevice
 * keeps the first device registered for a MAC. Removing by MAC also closes that device's
 * BluetoothGatt. removeAllDevice disconnects every gatt, empties the map and then calls
 * BleManager.cleanNoServiceConnection. The public field, getDeviceHashMap and getAllConnectDevice
 * all expose the map itself, so changes made through them alter the registry.
 */
package com.vellenia.blelibrary;

import android.content.Context;
import android.support.annotation.NonNull;

import com.vellenia.blelibrary.base.impl.BaseDevice;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DeviceConnectedBus {
    public Map<String, BaseDevice> deviceHashMap = new HashMap<>();
    private static DeviceConnectedBus deviceConnectedBus = null;
    private Context mContext;

    private DeviceConnectedBus(Context context) {
        this.mContext = context;
    }

    public static DeviceConnectedBus getInstance(Context context) {
        if (deviceConnectedBus == null) {
            // Only the application context is stored. Later calls get this same instance, whatever
            // context they pass.
            deviceConnectedBus = new DeviceConnectedBus(context.getApplicationContext());
        }
        return deviceConnectedBus;
    }

    public void addDevice(@NonNull BaseDevice device) {
        // A second device whose MAC is already present is ignored, so the first object added stays
        // stored.
        if (deviceHashMap.get(device.mMac) == null) {
            deviceHashMap.put(device.mMac, device);
        }
    }

    public BaseDevice getDevice(String mac) {
        if (deviceHashMap.containsKey(mac)) {
            return deviceHashMap.get(mac);
        }
        return null;
    }

    public int getSize() {
        return deviceHashMap.size();
    }

    public void removeDevice(String mac) {
        if (deviceHashMap.containsKey(mac)) {
            // The entry leaves the map first, then its gatt is closed and cleanBluetoothGatt is
            // called; a device without a gatt is simply dropped.
            BaseDevice device = deviceHashMap.remove(mac);
            if (null != device.getBluetoothGatt()) {
                device.getBluetoothGatt().close();
                device.cleanBluetoothGatt();
            }
        }
    }

    /**
     * Membership is checked by value, but removal goes by the device's mMac, and its gatt is left
     * as it is.
     */
    public void removeDevice(BaseDevice device) {
        if (deviceHashMap.containsValue(device)) {
            deviceHashMap.remove(device.mMac);
        }
    }

    public HashMap<String, BaseDevice> getDeviceHashMap() {
        // The cast holds only while the public field still refers to the HashMap created above.
        return (HashMap<String, BaseDevice>) deviceHashMap;
    }

    public Collection<BaseDevice> getAllConnectDevice() {
        return deviceHashMap.values();
    }

    public void removeAllDevice() {
        // Entries are removed through the iterator so the map can shrink while it is being walked.
        Iterator<BaseDevice> it = deviceHashMap.values().iterator();
        while (it.hasNext()) {
            BaseDevice device = it.next();
            device.cleanObject();
            if (null != device.getBluetoothGatt()) {
                device.getBluetoothGatt().disconnect();
                device.cleanBluetoothGatt();
            }
            it.remove();
        }
        BleManager.getInstance(mContext).cleanNoServiceConnection();
    }
}
