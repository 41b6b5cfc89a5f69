/*
 * Handles results from the legacy LeScanCallback scan. It drops devices with no name, and when a
 * filter is set, devices whose trimmed name equals no entry. Each accepted result goes to
 * FindDeviceCallback twice: as the accumulated list and as the single device. The list survives
 * across scans until cleanSearch.
 */
package com.vellenia.blelibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

public class ScanCallback_4_3 implements BluetoothAdapter.LeScanCallback {
    private FindDeviceCallback callback;
    private List<BluetoothDevice> searchDevice = new ArrayList<>();
    private static final String TAG = "ScanCallback_4_3";

    public String[] getFilterName() {
        return filterName;
    }

    public void setFilterName(String... filterName) {
        this.filterName = filterName;
    }

    private String[] filterName = null;

    public ScanCallback_4_3(FindDeviceCallback callback) {
        this.callback = callback;
    }

    public ScanCallback_4_3(String[] filterName, FindDeviceCallback callback) {
        this.filterName = filterName;
        this.callback = callback;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Nameless devices never reach the callback, whether or not a filter is set.
        if (null == device || null == device.getName()) {

            return;
        }
        String name = device.getName();


        if (null != name) {
            name = name.trim();
        }
        // A null or empty filter lets every named device through. Matching is exact and
        // case-sensitive after trimming: " Ring " passes a filter of "Ring", but "ring" does not.
        if (null != filterName && filterName.length > 0 && !isFilter(name)) {
            return;
        }


        // Locking on this keeps the contains check, the add and both reports together for calls
        // that arrive at the same time.
        synchronized (this) {
            if (null != callback) {
                // Each device found is listed once, until cleanSearch clears the list.
                if (!searchDevice.contains(device)) {
                    searchDevice.add(device);
                }
                // The listener gets the same list object each time, so later adds and cleanSearch
                // change what it already holds.
                callback.findDevices(searchDevice);
                callback.findDevice(device);
            }
        }
        return;
    }

    public void cleanSearch() {
        searchDevice.clear();
    }

    private boolean isFilter(String scanDeviceName) {
        boolean isFind = false;
        // Every entry is checked even after a match; the result is true if any entry equals the
        // name.
        for (int index = 0; index < filterName.length; index++) {
            if (scanDeviceName.equals(filterName[index])) {
                isFind = true;
            }
        }
        return isFind;
    }
}
