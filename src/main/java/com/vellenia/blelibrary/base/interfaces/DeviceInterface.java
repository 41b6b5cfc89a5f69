/*
 * Operations on a connected device: starting, stopping and checking a timed real-time feed, and
 * parsing bytes a characteristic sent.
 */
package com.vellenia.blelibrary.base.interfaces;

import android.bluetooth.BluetoothGatt;

public interface DeviceInterface {

    boolean isTimerRunning();

    void stopRealTime();

    void startRealTime(long time, AnalyticDataInterface.RealTimeDataInterface realTimeDataInterface);

    <T> void analysisData(String characteristicUuid, BluetoothGatt gatt, byte[] bytes);
}
