/*
 * Does the same work as ScanCallback_4_3 for results from the API 21 scanner. Each ScanResult's
 * device is dropped when it has no name, or when a non-empty filter holds no exact match for its
 * trimmed name. Otherwise the device is added once to a list kept across scans, and
 * FindDeviceCallback gets both the whole list and the new device. cleanSearch empties that list
 * for a new search.
 */
package com.vellenia.blelibrary;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.support.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 针对蓝牙扫描过滤
 * 根据蓝牙名称进行过滤 支持多蓝牙名称过滤
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ScanCallback_5_0 extends ScanCallback {
    public static final String TAG = ScanCallback_5_0.class.getName();
    private FindDeviceCallback callback;
    private List<BluetoothDevice> searchDevice = new ArrayList<>();
    public String[] getFilterName() {
        return filterName;
    }

    public void setFilterName(String... filterName) {
        this.filterName = filterName;
    }

    private String[] filterName = null;

    public ScanCallback_5_0(FindDeviceCallback callback) {
        this.callback = callback;
    }

    public ScanCallback_5_0(String[] filterName, FindDeviceCallback callback) {
        this.filterName = filterName;
        this.callback = callback;
    }

    /**
     * 根据设备的名称过滤
     * @param callbackType 回调类型
     * @param result 扫描结果
     */
    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        BluetoothDevice device = result.getDevice();
        String name = device.getName();
        // Without a name there is nothing to filter on, so such results are skipped even when no
        // filter is set.
        if (null == name) {

            return;
        }
        if (null != name) {
            name = name.trim();
        }
       // With filter {"Ring", "Band"}, a device named "Band " is trimmed to "Band" and passes; one
       // named "Band2" returns here.
       if (null!=filterName&&filterName.length>0 && !isFilter(name)) {
            return;
        }

        // Locking on this keeps the contains check, the add and the two reports together when
        // results arrive at the same time.
        synchronized (this) {
            if (null != callback) {
                // Each device found is listed once, until cleanSearch clears the list.
                if (!searchDevice.contains(device)) {
                    searchDevice.add(device);
                }
                // The list passed is the field itself, not a copy, so it changes as more devices
                // arrive.
                callback.findDevices(searchDevice);
                callback.findDevice(device);
            }
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        // Scan failures go only to the superclass; FindDeviceCallback is not told about them.
        super.onScanFailed(errorCode);
    }

    public void cleanSearch() {
        searchDevice.clear();
    }

    private boolean isFilter(String name) {
        // Returns at the first exact, case-sensitive match.
        for (int i=0;i<filterName.length;i++) {
            if (name.equals(filterName[i])) {
                return true;
            }
        }
        return false;
    }
}
