/*
 * Singleton that starts and stops LE scans and opens GATT connections, turning each found device
 * and each GATT event into a call on every registered BleCallbackHelper. Events from
 * findDeviceCallback and gattCallback pass through dispatch, which posts them to the main looper,
 * so helpers run on the main thread in the order the events were posted. A connection lives in
 * gattMap, keyed by address, from connectDevice until removeAutoConnectedGatt or the disconnect
 * handling drops it; the disconnect handling also removes the device from DeviceConnectedBus. Each
 * event reaches only the helpers registered when its posted runnable runs, so register before
 * scanning or connecting.
 */
package com.vellenia.blelibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.vellenia.blelibrary.server.BleCallbackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Scans, connects and hands every scan result and GATT event, on the main looper, to the
 * registered BleCallbackHelpers. One instance per process, on the application context.
 */
public class BleManager {
    /**
     * The single instance, created once by getInstance under the class lock.
     */
    private static BleManager bleManager;
    /**
     * Always an application context, because getInstance passes context.getApplicationContext();
     * it is handed to connectGatt and to DeviceConnectedBus.
     */
    private final Context mContext;
    /**
     * Runs every dispatched event, and the close after a disconnect, on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so dispatch can iterate while a helper registers or unregisters from inside a
     * callback without ConcurrentModificationException; each loop sees the list as it was when the
     * loop began.
     */
    private final List<BleCallbackHelper> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Connections made by connectDevice, keyed by device address.
     */
    private final Map<String, BluetoothGatt> gattMap = new HashMap<>();
    private boolean splitData = false;
    /**
     * Callback of the running API 21+ scan, null when none; stopScan needs this same instance to
     * stop it.
     */
    private ScanCallback_5_0 scanCallback;
    /**
     * Callback of the running pre-21 scan, null when none; kept for the same reason as
     * scanCallback.
     */
    private ScanCallback_4_3 leScanCallback;

    private BleManager(Context context) {
        mContext = context;
    }

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static synchronized BleManager getInstance(Context context) {
        if (bleManager == null) {
            bleManager = new BleManager(context.getApplicationContext());
        }
        return bleManager;
    }

    /**
     * A helper already in the list is not added again, so it is not called twice per event.
     */
    public void registerCallback(BleCallbackHelper callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * Removing a helper that is not registered does nothing.
     */
    public void unRegisterCallback(BleCallbackHelper callback) {
        callbacks.remove(callback);
    }

    public void setSplitData(boolean splitData) {
        this.splitData = splitData;
    }

    /**
     * One helper call captured as an object, so dispatch can replay it on each registered helper.
     */
    private interface Event {
        void sendTo(BleCallbackHelper callback);
    }

    /**
     * Hands one event to every registered helper, on the main looper.
     */
    private void dispatch(final Event event) {
        // Posting moves delivery onto the main looper whatever thread reported the event, and
        // events run in posting order.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BleCallbackHelper callback : callbacks) {
                    event.sendTo(callback);
                }
            }
        });
    }

    /**
     * Receives matches from the scan callbacks; findDevice forwards each reported device to every
     * helper as scanDeviceCallBack.
     */
    private final FindDeviceCallback findDeviceCallback = new FindDeviceCallback() {
        @Override
        public void findDevices(List<BluetoothDevice> devices) {
        }

        @Override
        public void findDevice(final BluetoothDevice device) {
            dispatch(new Event() {
                @Override
                public void sendTo(BleCallbackHelper callback) {
                    callback.scanDeviceCallBack(device);
                }
            });
        }
    };

    /**
     * Starts an LE scan that reports only devices named in names; a scan already running is
     * stopped first.
     */
    public void scanDevice(String[] names) {
        // Stopping first clears the old callback fields, so only one scan runs and stopScan can
        // still reach the new one.
        stopScan();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Lollipop and later scan through BluetoothLeScanner with ScanCallback_5_0; older releases
        // use the adapter's startLeScan with ScanCallback_4_3. Both report through
        // findDeviceCallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scanCallback = new ScanCallback_5_0(names, findDeviceCallback);
            adapter.getBluetoothLeScanner().startScan(scanCallback);
        } else {
            leScanCallback = new ScanCallback_4_3(names, findDeviceCallback);
            adapter.startLeScan(leScanCallback);
        }
    }

    /**
     * Stops whichever scan scanDevice started and clears its field; with no scan running it does
     * nothing.
     */
    public void stopScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (scanCallback != null) {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            // getBluetoothLeScanner returns null while Bluetooth is off; then the stop call is
            // skipped, but the field is still cleared.
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
            scanCallback = null;
        }
        if (leScanCallback != null) {
            adapter.stopLeScan(leScanCallback);
            leScanCallback = null;
        }
    }

    /**
     * Opens a connection with autoConnect false and stores it under mac; its events come back
     * through gattCallback. A later call with the same mac replaces the stored entry.
     */
    public void connectDevice(String mac) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        BluetoothGatt gatt = device.connectGatt(mContext, false, new MyBluetoothGattCallback(mContext, gattCallback));
        gattMap.put(mac, gatt);
    }

    /**
     * Disconnects, closes and forgets one connection.
     */
    public void removeAutoConnectedGatt(BluetoothGatt gatt) {
        // Disconnect comes before close so the link is dropped before the client is released; the
        // entry is then removed by the device address, which for a connectDevice gatt is the mac
        // it was stored under.
        gatt.disconnect();
        gatt.close();
        gattMap.remove(gatt.getDevice().getAddress());
    }

    public void closeAll() {
        // Iterates a copy because removeAutoConnectedGatt removes from gattMap inside the loop,
        // which would otherwise throw ConcurrentModificationException.
        for (BluetoothGatt gatt : new ArrayList<>(gattMap.values())) {
            removeAutoConnectedGatt(gatt);
        }
    }

    /**
     * Drops every connection whose device is not on DeviceConnectedBus.
     */
    public void cleanNoServiceConnection() {
        // Iterates a copy for the same reason as closeAll; e.g. with A and B in gattMap and only A
        // on the bus, B is disconnected and removed and A stays.
        for (BluetoothGatt gatt : new ArrayList<>(gattMap.values())) {
            if (DeviceConnectedBus.getInstance(mContext).getDevice(gatt.getDevice().getAddress()) == null) {
                removeAutoConnectedGatt(gatt);
            }
        }
    }

    /**
     * Receives events from MyBluetoothGattCallback; the overrides with bodies forward their event
     * to the helpers through dispatch, and the empty ones forward nothing.
     */
    private final MyBluetoothGattCallback.GattCallback gattCallback = new MyBluetoothGattCallback.GattCallback() {
        @Override
        public void connect(final BluetoothGatt gatt) {
            dispatch(new Event() {
                @Override
                public void sendTo(BleCallbackHelper callback) {
                    callback.connectedSuccessCallBack(gatt);
                }
            });
        }

        @Override
        public void disConnect(final BluetoothGatt gatt) {
            dispatch(new Event() {
                @Override
                public void sendTo(BleCallbackHelper callback) {
                    callback.disConnectedCallBack(gatt);
                }
            });
            // Posted after the event, so the helpers hear of the disconnect before the close and
            // before the dropped device leaves the bus for the one the next connection makes.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    gatt.close();
                    // Removes the entry only while it still holds this same gatt, so a newer
                    // connection that a later connectDevice stored under the address stays.
                    if (gattMap.get(gatt.getDevice().getAddress()) == gatt) {
                        gattMap.remove(gatt.getDevice().getAddress());
                    }
                    DeviceConnectedBus.getInstance(mContext).removeDevice(gatt.getDevice().getAddress());
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt) {
        }

        @Override
        public void writeSuccessCallBack(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }

        // This three-argument form is the one forwarded, with status passed on unchanged.
        @Override
        public void writeSuccessCallBack(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            dispatch(new Event() {
                @Override
                public void sendTo(BleCallbackHelper callback) {
                    callback.writeSuccessCallBack(gatt, characteristic, status);
                }
            });
        }

        @Override
        public void notifyValue(final BluetoothGattCharacteristic characteristic, final BluetoothGatt gatt, final byte[] datas) {
            // The UUID is turned into a string here, so helpers get it as text together with the
            // raw bytes.
            final String uuid = characteristic.getUuid().toString();
            dispatch(new Event() {
                @Override
                public void sendTo(BleCallbackHelper callback) {
                    callback.notifyValueCallBack(uuid, gatt, datas);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }

        @Override
        public void onError(final BluetoothGatt gatt) {
            dispatch(new Event() {
                @Override
                public void sendTo(BleCallbackHelper callback) {
                    callback.onError(gatt);
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        }
    };
}
