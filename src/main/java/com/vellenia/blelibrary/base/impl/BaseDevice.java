/*
 * Wraps one connected BLE peripheral, identified by the MAC address of the BluetoothGatt it is
 * built with, and turns its notifications and writes into callbacks for subclasses and callers.
 * The constructor registers an internal callback helper with the shared BleManager; that helper
 * filters every event by MAC address and, for notifications, by the subclass's notify UUID, then
 * passes frames to analysisData. sendCommand overloads store the parse and return callbacks, then
 * write bytes to the subclass's write characteristic, and a matching reply is parsed, returned,
 * and closed with a delayed completion message. An optional Timer calls realTimeSynchronization
 * periodically while a real-time callback receives every frame, and cleanObject undoes the
 * registration.
 */
package com.vellenia.blelibrary.base.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.vellenia.blelibrary.BleManager;
import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.blelibrary.base.interfaces.AnalyticDataInterface;
import com.vellenia.blelibrary.base.interfaces.DeviceInterface;
import com.vellenia.blelibrary.base.interfaces.NotificationFinish;
import com.vellenia.blelibrary.exception.SjtyException;
import com.vellenia.blelibrary.server.BleCallbackHelper;
import com.vellenia.blelibrary.server.BleCallbackInterface;
import com.vellenia.blelibrary.utils.LogUtils;
import com.vellenia.blelibrary.utils.StringHexUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 基本device
 */
public abstract class BaseDevice implements DeviceInterface {

    private static final String TAG = "BaseDevice";
    private static final int WRITECMD = 3;
    /**
     * Standard Client Characteristic Configuration descriptor UUID; writing its value is what
     * turns notifications or indications on or off on the peripheral side.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Receives the hex and queued flag of each write made while a gatt is held, and onOff(false)
     * when this device disconnects.
     */
    public DeviceOffListener listener;
    public BleManager bleManager;
    /**
     * Only changes on callbacks for this MAC: true on connect success, false on disconnect; starts
     * false, so it reads disconnected until the first connect callback.
     */
    private boolean bleConnectionStatus = false;    //蓝牙是否断开
    public BluetoothDevice mBluetoothDevice;
    /**
     * Set by startRealTime and cleared by stopRealTime; receives every frame for this device,
     * whatever its prefix.
     */
    private AnalyticDataInterface.RealTimeDataInterface mRealTimeDataInterface;   //实时数据回调
    /**
     * Set by the sendCommand overloads that take it; cleared by the completion message, so it only
     * lives until the reply goes quiet.
     */
    private AnalyticDataInterface.ReturnDataInterface mReturnDataInterface;       //接收数据回调
    private AnalyticDataInterface mAnalyticDataInterface;

    /**
     * Non-null exactly while real-time polling runs; isTimerRunning reads this field.
     */
    private Timer timer;
    private BleCallbackInterface bleCallbackInterface;
    private BluetoothGatt bluetoothGatt;
    /**
     * Each matching frame pushes completion back by this delay, e.g. frames at 0, 150 and 300 ms
     * complete at 500 ms.
     */
    private static final int COMPLETE_DELAY = 200;              //接收完成延时
    private static final int WHAT_RECEIVE_COMPLETE = 0x10;      //接收完成标识
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the device, so
     * completion runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Completion, COMPLETE_DELAY after the last matching frame, clears both the return and
            // the analytic callbacks, so later frames with the same prefix are no longer parsed
            // until another sendCommand sets them again.
            if (msg.what == WHAT_RECEIVE_COMPLETE) {
                if (mReturnDataInterface != null) {
                    mReturnDataInterface.receiveComplete();
                    mReturnDataInterface = null;
                }
                if (mAnalyticDataInterface != null) {
                    mAnalyticDataInterface = null;
                }
            }
        }
    };
    public Context mContext;
    /**
     * Captured once at construction; every callback is compared against it to ignore events from
     * other devices.
     */
    public String mMac;

    public void setListener(DeviceOffListener listener) {
        this.listener = listener;
    }

    /**
     * Registering in the constructor means callbacks can arrive before the caller finishes setup;
     * the helper field is already initialised because field initialisers run before the
     * constructor body. Pair with cleanObject.
     */
    public BaseDevice(@NonNull Context context, @NonNull BluetoothGatt gatt) {
        this.mContext = context;
        this.mMac = gatt.getDevice().getAddress();
        bleManager = BleManager.getInstance(context);
        bluetoothGatt = gatt;
        mBluetoothDevice = gatt.getDevice();
        bleManager.registerCallback(bleCallbackHelper);
    }

    /**
     * 设置回调接口
     *
     * @param bleCallbackInterface
     */
    public void setBleCallbackInterface(BleCallbackInterface bleCallbackInterface) {
        // Forwarded events are already filtered to this MAC, and notifications also to the notify
        // UUID.
        this.bleCallbackInterface = bleCallbackInterface;
    }

    /**
     * 蓝牙是否断开，true 连接中，false 断开中
     *
     * @return
     */
    public boolean isBleConnectionStatus() {
        return bleConnectionStatus;
    }

    /**
     * 打开或关闭通知,默认是通知
     *
     * @param bEnabled
     */
    public void setNotification(final boolean bEnabled) {
        // Waits 500 ms, writes the notify descriptor, then 300 ms later reports completion, 800 ms
        // after the call in total; the delays are fixed and not tied to the descriptor write
        // result.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setCharacteristicNotification(getNotifyUUID(), bEnabled);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 响应通知完成
                        if (notificationFinish != null) {
                            notificationFinish.notificationFinish(getNotifyUUID());
                        }
                    }
                }, 300);
            }
        }, 500);
    }

    private NotificationFinish notificationFinish;

    public void setNotificationFinish(NotificationFinish notificationFinish) {
        this.notificationFinish = notificationFinish;
    }

    /**
     * Gatt
     *
     * @return
     */
    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    /**
     * @param uuid
     * @param bEnabled
     */
    private void setCharacteristicNotificationIndicate(String uuid, boolean bEnabled) {
        // Same steps as setCharacteristicNotification but writes the indication value, and throws
        // SjtyException instead of returning when the gatt or service is missing.
        if (bluetoothGatt == null) {
            Toast.makeText(mContext, "Not Connected", Toast.LENGTH_SHORT);
            throw new SjtyException("\u8fde\u63a5\u6c60\u4e2d\u6ca1\u6709\u627e\u5230Gatt==bluetoothGatte==" + bluetoothGatt);
        }
        BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(getServiceUUID()));
        if (service == null) {
            throw new SjtyException("\u6ca1\u6709\u53d1\u73b0\u670d\u52a1");
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(uuid));
        bluetoothGatt.setCharacteristicNotification(characteristic, bEnabled);
        Log.d(TAG, "permisiion=" + characteristic.getProperties());

        for (BluetoothGattDescriptor dp : characteristic.getDescriptors()) {
            if (CLIENT_CHARACTERISTIC_CONFIG.equals(dp.getUuid())) {
                if (bEnabled) {
                    dp.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                } else {
                    dp.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }
                boolean success = bluetoothGatt.writeDescriptor(dp);
                Log.d(TAG, "success==" + success);
            }
        }
    }

    /**
     * 设置通知状态改变
     *
     * @param uuid
     * @param bEnabled
     */
    private void setCharacteristicNotification(String uuid, final boolean bEnabled) {
        // Returns silently with no gatt or no notify characteristic; a missing service is instead
        // treated as a wrong device and dropped from auto-reconnect and the connected-device bus.
        if (bluetoothGatt != null) {
            BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(getServiceUUID()));
            if (service != null) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(uuid));
                if (characteristic == null) {
                    return;
                }
                //设置通知
                bluetoothGatt.setCharacteristicNotification(characteristic, bEnabled);

                List<BluetoothGattDescriptor> descriptorList = characteristic.getDescriptors();
                for (BluetoothGattDescriptor dp : descriptorList) {
                    if (CLIENT_CHARACTERISTIC_CONFIG.equals(dp.getUuid())) {
                        if (bEnabled) {
                            dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        } else {
                            dp.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        }
                        // Only the client configuration descriptor is written: the link takes
                        // one descriptor write at a time.
                        boolean success = bluetoothGatt.writeDescriptor(dp);
                        LogUtils.debug(TAG, "success=" + success);
                    }
                }
            } else {
                // 服务不存在时移除自动重连和已连接设备
                BleManager.getInstance(mContext).removeAutoConnectedGatt(bluetoothGatt);
                DeviceConnectedBus.getInstance(mContext).removeDevice(mMac);
            }
        }
    }

    /**
     * 发送指令，需校验功能，或者需要接收完成回调
     *
     * @param hexCommand
     * @param returnDataInterface
     * @param analyticDataInterface
     */
    protected <T> void sendCommand(String hexCommand, @NonNull AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface, @NonNull AnalyticDataInterface<T> analyticDataInterface) {
        // Callbacks are stored before writing so a fast reply finds them, and split data is turned
        // off for this command.
        mReturnDataInterface = returnDataInterface;
        mAnalyticDataInterface = analyticDataInterface;
        bleManager.setSplitData(false);
        writeData(StringHexUtils.hexStr2Bytes(hexCommand));
    }

    /**
     * 发送指令，不需校验功能，或者不需要接收完成回调
     *
     * @param command
     * @param analyticDataInterface
     */
    protected <T> void sendCommand(String command, AnalyticDataInterface<T> analyticDataInterface) {
        // Sends the string's bytes in the platform default charset, not parsed hex; no return
        // callback is set, so one left by an earlier command still receives parsed values.
        // Exceptions from writeData propagate to the caller.
        mAnalyticDataInterface = analyticDataInterface;
        bleManager.setSplitData(false);
        writeData(command.getBytes());
    }

    /**
     * Write数据
     *
     * @param bytes
     */
    private void writeData(@NonNull byte[] bytes) {
        // With no gatt it only logs; a missing service or write characteristic throws
        // SjtyException.
        if (bluetoothGatt != null) {
            BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(getServiceUUID()));
            if (service == null) {
                throw new SjtyException("\u6ca1\u6709\u53d1\u73b0\u670d\u52a1");
            }
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(getWriteUUID()));
            if (characteristic == null) {
                throw new SjtyException("\u670d\u52a1\u4e2d\u6ca1\u6709\u53d1\u73b0\u5199\u7684\u7279\u6027");
            }
            characteristic.setValue(bytes);
            // The flag says whether Android accepted the write for sending, not whether the
            // peripheral received it.
            boolean b = bluetoothGatt.writeCharacteristic(characteristic);
            LogUtils.debug(TAG, "sjty APP\u53d1\u9001\u6570\u636e-- " + StringHexUtils.Bytes2HexString(bytes) + "---" + b);
            if (listener != null) listener.sendResult(StringHexUtils.Bytes2HexString(bytes), b);
        } else {
            LogUtils.debug(TAG, "\u8fde\u63a5\u6c60\u4e2d\u6ca1\u6709\u627e\u5230Gatt");
        }
    }

    /**
     * sendResult follows each write attempt made with a gatt; onOff is called with false when this
     * device disconnects.
     */
    public interface DeviceOffListener {
        void sendResult(String data, boolean result);

        void onOff(boolean result);

    }

    /**
     * 发送指令，写入失败时关闭所有连接
     *
     * @param hexCommand
     * @param returnDataInterface
     * @param analyticDataInterface
     * @param title
     */
    public <T> void sendCommand(String hexCommand, @NonNull AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface, @NonNull AnalyticDataInterface<T> analyticDataInterface, String title) {
        // Any exception from writeData, including SjtyException for a missing service, is caught
        // and makes BleManager close all connections; the callbacks stay set.
        mReturnDataInterface = returnDataInterface;
        mAnalyticDataInterface = analyticDataInterface;
        bleManager.setSplitData(false);
        byte[] bytes = StringHexUtils.hexStr2Bytes(hexCommand);
        try {
            writeData(bytes);
        } catch (Exception e) {
            if (bleManager != null) {
                bleManager.closeAll();
            }
            e.printStackTrace();
        }

    }


    /**
     * 发送指令，可设置是否分包，写入失败时关闭所有连接
     *
     * @param hexCommand
     * @param splitData
     * @param returnDataInterface
     * @param analyticDataInterface
     */
    public <T> void sendCommand(String hexCommand, boolean splitData, @NonNull AnalyticDataInterface.ReturnDataInterface<T> returnDataInterface, @NonNull AnalyticDataInterface<T> analyticDataInterface) {
        // Same failure handling as the titled overload, but passes the caller's splitData choice
        // to BleManager before writing.
        mReturnDataInterface = returnDataInterface;
        mAnalyticDataInterface = analyticDataInterface;
        bleManager.setSplitData(splitData);
        byte[] bytes = StringHexUtils.hexStr2Bytes(hexCommand);
        try {
            writeData(bytes);
        } catch (Exception e) {
            if (bleManager != null) {
                bleManager.closeAll();
            }
            e.printStackTrace();
        }

    }


    @Override
    public boolean isTimerRunning() {
        return timer != null;
    }

    @Override
    public void stopRealTime() {
        // Timer.cancel lets a task already running finish; clearing the callback here means later
        // frames no longer reach it.
        if (timer != null) {
            timer.cancel();
            mRealTimeDataInterface = null;
            timer = null;
        }
    }

    @Override
    public void startRealTime(long time, AnalyticDataInterface.RealTimeDataInterface realTimeDataInterface) {
        // The callback is replaced on every call but the timer is created only once, so a second
        // call keeps the first period. With time 1000 the sync runs at 0, 1000, 2000 ms; Timer
        // rejects a period of zero or less.
        mRealTimeDataInterface = realTimeDataInterface; //修改接口
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    realTimeSynchronization();
                }
            }, 0, time);
        }
    }

    /**
     * 定时器回调，可发送广播请求实时同步
     */
    public void realTimeSynchronization() {

    }

    /**
     * BleManager delivers events for every connected device to each registered helper, hence the
     * address checks in each override.
     */
    private BleCallbackHelper bleCallbackHelper = new BleCallbackHelper() {
        @Override
        public void notifyValueCallBack(String characteristicUuid, BluetoothGatt gatt, byte[] bytes) {
            super.notifyValueCallBack(characteristicUuid, gatt, bytes);
            // Frames on other characteristics of this device are dropped here, so analysisData
            // only ever sees the notify UUID.
            if (gatt.getDevice().getAddress().equals(mMac) && characteristicUuid.equalsIgnoreCase(getNotifyUUID())){
                analysisData(characteristicUuid, gatt, bytes);
                if (bleCallbackInterface != null) bleCallbackInterface.notifyValueCallBack(characteristicUuid, gatt, bytes);
            }
        }

        @Override
        public void disConnectedCallBack(BluetoothGatt gatt) {
            super.disConnectedCallBack(gatt);
            if (gatt.getDevice().getAddress().equals(mMac)) {
                if (bleCallbackInterface != null) bleCallbackInterface.disConnectedCallBack(gatt);
                // Order: forward the event, mark disconnected, tell the listener, then run the
                // subclass hook.
                bleConnectionStatus = false;
                if (listener != null) listener.onOff(false);
                disConnected(gatt);
            }
        }

        @Override
        public void connectedSuccessCallBack(BluetoothGatt gatt) {
            if (gatt.getDevice().getAddress().equals(mMac)) {
                if (bleCallbackInterface != null)
                    bleCallbackInterface.connectedSuccessCallBack(gatt);
                bleConnectionStatus = true;
            }
        }

        @Override
        public void writeSuccessCallBack(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.writeSuccessCallBack(gatt, characteristic, status);
        }

        @Override
        public void onError(BluetoothGatt gatt) {
            // This override has no address check, so disConnected is called for errors on any
            // device's gatt.
            super.onError(gatt);
            disConnected(gatt);
        }
    };

    /**
     * 断开回调
     *
     * @param gatt
     */
    public void disConnected(BluetoothGatt gatt) {

    }

    /**
     * 接收到的消息，进行数据解析
     *
     * @param characteristicUuid  接收库
     * @param gatt
     * @param bytes 接收到的数据
     */
    @Override
    public <T> void analysisData(final String characteristicUuid, BluetoothGatt gatt, byte[] bytes) {
        // Frames from other addresses are ignored entirely, including by the subclass hook.
        String mac = gatt.getDevice().getAddress();
        if (mMac.equals(mac)) {
            String hexString = StringHexUtils.Bytes2HexString(bytes);
            LogUtils.debug(TAG, "\u63a5\u6536\u6570\u636e==" + hexString);
            // Each callback is read once, as stopRealTime or the completion message may clear it
            // meanwhile.
            AnalyticDataInterface.RealTimeDataInterface realTimeDataInterface = mRealTimeDataInterface;
            if (realTimeDataInterface != null)
                realTimeDataInterface.returnValue(hexString);
            AnalyticDataInterface analyticDataInterface = mAnalyticDataInterface;
            if (analyticDataInterface != null) {
                String topString = analyticDataInterface.getTopString();
                // Compares only the prefix: with topString "A5", frame "A50102" gives "A5" and
                // matches; a frame shorter than the prefix is compared whole and so fails unless
                // equal.
                String startString = hexString.length() >= topString.length()
                        ? hexString.substring(0, topString.length()) : hexString;

                // The frame must also arrive on the characteristic this parser names, not just the
                // device's notify UUID.
                String notifyUuid = analyticDataInterface.notifyUuid();

                if (startString.equalsIgnoreCase(topString) && characteristicUuid.equalsIgnoreCase(notifyUuid)) {
                    // The parsed result is passed untyped; the generic parameter only ties the two
                    // callbacks at sendCommand.
                    Object t = analyticDataInterface.analyticData(hexString);
                    AnalyticDataInterface.ReturnDataInterface returnDataInterface = mReturnDataInterface;
                    if (returnDataInterface != null) {
                        returnDataInterface.returnValue(t);
                    }
                    // Removing the pending message first restarts the completion delay rather than
                    // queueing several completions.
                    mHandler.removeMessages(WHAT_RECEIVE_COMPLETE);
                    mHandler.sendEmptyMessageDelayed(WHAT_RECEIVE_COMPLETE, COMPLETE_DELAY);
                }
            }
            // Locking on the device serialises the subclass hook when notifications arrive on
            // different threads.
            synchronized (this) {
                analysisData(characteristicUuid, bytes);
            }
        }

    }

    /**
     * 接收到的消息，进行数据解析，实体类调用，服务中回调
     *
     * @param characteristicUuid 接收库
     * @param bytes              接受到的数据
     */
    public void analysisData(final String characteristicUuid, byte[] bytes) {

    }

    /**
     * 注销操作
     */
    public void cleanObject() {
        // After this no events reach the device and its connection status stops updating; the
        // real-time timer must be stopped separately with stopRealTime.
        bleManager.unRegisterCallback(bleCallbackHelper);
    }

    public void cleanBluetoothGatt() {
        // Afterwards writes only log and notification setup does nothing, while callback
        // registration stays until cleanObject.
        this.bluetoothGatt = null;
    }

    //服务Service的UUID
    public abstract String getServiceUUID();

    //获得写的UUID
    public abstract String getWriteUUID();

    //获得通知的UUID
    public abstract String getNotifyUUID();


}
