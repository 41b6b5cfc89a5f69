/*
 * The connection and notification events every BleManager listener handles; BleCallbackHelper
 * implements them with empty bodies.
 */
package com.vellenia.blelibrary.server;

import android.bluetooth.BluetoothGatt;

public interface BleCallbackInterface {
    void connectedSuccessCallBack(BluetoothGatt gatt);

    void disConnectedCallBack(BluetoothGatt gatt);

    void notifyValueCallBack(String characteristicUuid, BluetoothGatt gatt, byte[] bytes);
}
