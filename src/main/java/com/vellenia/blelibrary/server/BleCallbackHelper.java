/*
 * Base class for BleManager listeners: it implements BleCallbackInterface with empty bodies and
 * adds scan, write-status and error hooks, so a subclass overrides only the events it needs.
 */
package com.vellenia.blelibrary.server;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Receives every event of BleManager once registered; each method does nothing until overridden.
 */
public class BleCallbackHelper implements BleCallbackInterface {

    public void scanDeviceCallBack(BluetoothDevice device) {
    }

    @Override
    public void connectedSuccessCallBack(BluetoothGatt gatt) {
    }

    @Override
    public void disConnectedCallBack(BluetoothGatt gatt) {
    }

    @Override
    public void notifyValueCallBack(String characteristicUuid, BluetoothGatt gatt, byte[] bytes) {
    }

    /**
     * BleManager passes status on exactly as it received it from the write callback.
     */
    public void writeSuccessCallBack(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }

    public void onError(BluetoothGatt gatt) {
    }
}
