/*
 * Turns Android BluetoothGattCallback events into calls on the GattCallback listener given at
 * construction, skipping listener calls when it is null. A successful connection schedules service
 * discovery through a Handler, and successful discovery then reports connect. A disconnect, or one
 * of the statuses 133, 257 or 22, first refreshes the gatt's service cache by reflection and then
 * reports disConnect or onError. Each write is reported with its status, and successful writes are
 * reported again through the two-argument overload.
 */
package com.vellenia.blelibrary;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.vellenia.blelibrary.utils.LogUtils;
import com.vellenia.blelibrary.utils.StringHexUtils;

import java.lang.reflect.Method;

public class MyBluetoothGattCallback extends BluetoothGattCallback {
    private final String TAG = getClass().getName();
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * delayed discovery runs on that thread.
     */
    private Handler mHandler = new Handler();
    private GattCallback callback;
    private Context context;
    public MyBluetoothGattCallback(Context context,GattCallback callback) {
        this.callback = callback;
        this.context = context;
    }


    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // A failed discovery reports nothing to the listener.
        if (status == BluetoothGatt.GATT_SUCCESS && callback != null) {
            callback.connect(gatt);
        }
        super.onServicesDiscovered(gatt, status);
    }


    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        byte[] datas = characteristic.getValue();
        String uuid = characteristic.getUuid().toString();
        LogUtils.debug("sjty","sjty APP收到的数据-- " + StringHexUtils.Bytes2HexString(datas) + "----" + uuid);
        if (callback != null) {
            callback.notifyValue(characteristic, gatt, datas);
            // The same event reaches the listener twice: first as raw bytes with the
            // characteristic, then as the characteristic alone.
            callback.onCharacteristicChanged(gatt, characteristic);
            super.onCharacteristicChanged(gatt, characteristic);
        }
    }

    /**
     * 连接状态改变
     */
    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
        LogUtils.debug(TAG, "onConnectionStateChange gatt.statue == " + status + " newState==" + newState);
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            // Bonded devices wait 1600 ms before discovery; unbonded ones start at once with a
            // delay of 0.
            boolean isBonded = gatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED;
            int delay = 0;
            if (isBonded) {
                delay = 1600;
            }
            if (delay > 0) {
                LogUtils.debug(TAG, "wait(" + delay + ")");
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Bond state is read again when the delay ends; if the device is bonding then,
                    // discovery is skipped and not retried here.
                    boolean gattServiceState = gatt.getDevice().getBondState() != BluetoothDevice.BOND_BONDING;
                    if (gattServiceState) {
                        LogUtils.debug(TAG, "Discovering Services...");
                        LogUtils.debug(TAG, "gatt.discoverServices()");
                        gatt.discoverServices();
                    }
                }
            }, delay);
            // This fires right after scheduling, so services may not be discovered yet when the
            // listener runs.
            if (callback != null) {
                callback.onConnectionStateChange(gatt);
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            if (callback != null) {
                refreshDeviceCache(gatt);
                callback.disConnect(gatt);
                Log.d(TAG, " disconnected  11");
            }
        }

        // This check is separate from the branches above, so a disconnect with status 133
        // refreshes the cache twice and calls both disConnect and onError.
        if (status == 133 || status == 257 || status == 22) {
            refreshDeviceCache(gatt);
            if (callback != null) {
                callback.onError(gatt);
            }
        }
        super.onConnectionStateChange(gatt, status, newState);
    }


    /**
     * 清除本地服务列表缓存
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        if (gatt != null) {
            try {
                Method refresh = gatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    return (Boolean) refresh.invoke(gatt);
                }
            } catch (Exception e) {
                Log.i(TAG, "An exception occured while refreshing device");
            }
        }
        return false;
    }


    /**
     * 写入特征值完成后回调，写入成功时再通知 writeSuccessCallBack。
     *
     * @param gatt           gatt
     * @param characteristic 特征
     * @param status         写入操作的Gatt状态
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Called for every write, failures included, before the success check.
        if (callback != null) {
            callback.writeSuccessCallBack(gatt, characteristic, status);
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (callback != null) {
                callback.writeSuccessCallBack(gatt, characteristic);
            }
        } else {
            Log.d(TAG, "写入失败！！");
        }
        super.onCharacteristicWrite(gatt, characteristic, status);

    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        if (callback != null) {
            callback.onCharacteristicRead(gatt, characteristic, status);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        if (callback != null) {
            callback.onDescriptorWrite(gatt, descriptor, status);
        }
    }

    //GATT Callback 通道回调
    interface GattCallback {
        void connect(BluetoothGatt gatt);

        void disConnect(BluetoothGatt gatt);

        void onConnectionStateChange(BluetoothGatt gatt);

        void writeSuccessCallBack(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        /**
         * The status overload is the only write report a listener gets on failure.
         */
        void writeSuccessCallBack(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

        /**
         * Unlike the other methods, the characteristic comes before the gatt here.
         */
        void notifyValue(BluetoothGattCharacteristic value, BluetoothGatt gatt, byte[] datas);

        void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        void onError(BluetoothGatt gatt);

        void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

        void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);
    }
}
