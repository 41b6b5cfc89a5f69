/*
 * Base class for the app's device screens that owns the BLE setup and the current LightDevice.
 * onCreate checks the runtime permissions, and once they are granted OpenBluetooth asks for the
 * adapter to be enabled, then checks location and starts a scan for two fixed device names with
 * bleCallbackHelper registered. The results of the enable request, the settings screen and the
 * permission dialog all feed back into that same chain. On connection bleCallbackHelper builds a
 * LightDevice, puts it on DeviceConnectedBus and passes it to connectedSuccessBack. Subclasses
 * override connectedSuccessBack, scanDeviceBack and disConnectedBack, and an adapter-state
 * receiver stays registered from onCreate to onDestroy.
 */
package com.vellenia.headlight.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.vellenia.blelibrary.BleManager;
import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.blelibrary.base.interfaces.AnalyticDataInterface;
import com.vellenia.blelibrary.base.interfaces.NotificationFinish;
import com.vellenia.blelibrary.server.BleCallbackHelper;
import com.vellenia.blelibrary.utils.LogUtils;
import com.vellenia.headlight.R;
import com.vellenia.headlight.device.LightDevice;
import com.vellenia.headlight.utils.ActivityUtil;
import com.vellenia.headlight.utils.DialogUtil;
import com.vellenia.headlight.utils.GetBluetoothUtil;
import com.vellenia.headlight.view.LocationDialog;
import com.vellenia.headlight.view.VoltageLowDialog;

public abstract class BaseActivity extends Activity implements LightDevice.OnVoltageLowListener, LightDevice.DeviceStatusListener {

    /**
     * Message code for handler: each message handled sends one status query to the current device.
     */
    public static final int QUERY_STATUS = 1;
    /**
     * 权限管理的code
     */
    private final int MY_PERMISSION_REQUEST_CODE = 99;

    /**
     * Taken from the BleManager singleton in onCreate; subclasses use it to connect and to stop
     * scanning.
     */
    protected BleManager bleManager;
    /**
     * 车灯设备通讯类
     */
    public LightDevice lightDevice;
    /**
     * Created lazily once and reused, so repeated low-voltage events do not stack up dialogs.
     */
    private VoltageLowDialog voltageLowDialog;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case QUERY_STATUS:      //循环查询设备状态
                    // Drops any other queued QUERY_STATUS messages, so a burst of messages ends in
                    // a single query whose result callbacks are empty.
                    removeMessages(QUERY_STATUS);
                    if (lightDevice != null) {
                        lightDevice.StatusQuery(new AnalyticDataInterface.ReturnDataInterface() {
                            @Override
                            public void returnValue(Object result) {
                            }

                            @Override
                            public void receiveComplete() {
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 管理Activity
     */
    public ActivityUtil activityUtil;

    /**
     * Every entry must be granted before Bluetooth is opened; a single denial after the request
     * finishes the activity.
     */
    private String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bleManager = BleManager.getInstance(this);
        activityUtil = ActivityUtil.getInstance();

        if (checkPermissionAllGranted(permissions)) { // 判断权限
            //权限已经申请
            OpenBluetooth();
        } else {
            // 申请权限
            ActivityCompat.requestPermissions(this, permissions, MY_PERMISSION_REQUEST_CODE);
        }
        // Registered on every create and unregistered in onDestroy, so each instance holds exactly
        // one registration.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(broadcastReceiver, filter);
    }


    protected static final int REQUEST_CODE_LOCATION_SETTINGS = 2;
    /**
     * Request code for the enable-Bluetooth prompt started in OpenBluetooth.
     */
    private int REQUEST_OPEN_BLUETOOTH = 11;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // OpenBluetooth runs again whatever resultCode is, so if the adapter is still off the
        // enable prompt appears again.
        if (requestCode == REQUEST_OPEN_BLUETOOTH) {
            OpenBluetooth();
        } else if(requestCode == REQUEST_CODE_LOCATION_SETTINGS){
            // When this returns true, isLocationEnable has already registered the callback and
            // started a scan; the lines below repeat both using the application context.
            if(isLocationEnable(BaseActivity.this)){
                locationDialog.dismiss();
                BleManager bleManager = BleManager.getInstance(getApplicationContext());
                bleManager.registerCallback(bleCallbackHelper);
                bleManager.scanDevice(new String[]{"BLAZER LINK II","BLAZER WMS"});
            }else {
                // Location is still off, so the dialog is shown again; LocationDialogShow does
                // nothing if it is already showing.
                LocationDialogShow();
            }
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 打开蓝牙
     */
    private void OpenBluetooth() {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        // Location is checked only after the adapter is on, and scanning starts only when both
        // hold.
        if (!defaultAdapter.isEnabled()) {
            Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBTIntent, REQUEST_OPEN_BLUETOOTH);
        } else {
            if(!isLocationEnable(BaseActivity.this)){
                LocationDialogShow();
            }else {
                BleManager bleManager = BleManager.getInstance(getApplicationContext());
                bleManager.registerCallback(bleCallbackHelper);
                bleManager.scanDevice(new String[]{"BLAZER LINK II","BLAZER WMS"});
            }
        }
    }

    private LocationDialog locationDialog;
    private void LocationDialogShow() {
        // Lazy creation plus the isShowing check keep repeated calls from showing the dialog
        // twice.
        if(locationDialog == null){
            locationDialog =  new LocationDialog(this,R.style.mydialog);
        }
        if(!locationDialog.isShowing()){
            locationDialog.show();
        }
    }


    /**
     * Returns false at the first permission that is not granted; an empty array returns true.
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        for (String per : permissions) {
            int checkSelfPermission = ContextCompat.checkSelfPermission(BaseActivity.this, per);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                //只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every grant result must be PERMISSION_GRANTED for Bluetooth to be opened; any other
        // value finishes the activity.
        if (requestCode == MY_PERMISSION_REQUEST_CODE) {
            // 权限通过
            boolean flag = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                OpenBluetooth();
            } else {
                finish();
            }
        }

    }

    public void setLocationService() {
        // The settings screen reports back to onActivityResult under
        // REQUEST_CODE_LOCATION_SETTINGS, which checks location again.
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent,REQUEST_CODE_LOCATION_SETTINGS);
    }
    /**
     * Location counts as enabled when either the network or the GPS provider is on. A true result
     * also registers bleCallbackHelper and starts a scan, so every caller that gets true has begun
     * scanning.
     */
    public  final boolean isLocationEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!networkProvider && !gpsProvider) return false;
        BleManager bleManager = BleManager.getInstance(this);
        bleManager.registerCallback(bleCallbackHelper);
        bleManager.scanDevice(new String[]{"BLAZER LINK II","BLAZER WMS"});
        return true;
    }

    /**
     * 搜索蓝牙设备回调
     */
    public void scanDeviceBack(BluetoothDevice device){
        // The base scan hook only prints the device name; ConnectActivity overrides it to fill its
        // list.
        System.out.println("设备名字111"+device.getName());
    }
    /**
     * Single callback registered with BleManager that forwards BLE events to this activity's
     * overridable hook methods.
     */
    public BleCallbackHelper bleCallbackHelper = new BleCallbackHelper() {

        @Override
        public void scanDeviceCallBack(BluetoothDevice device) {
            super.scanDeviceCallBack(device);
            scanDeviceBack(device);
        }

        /**
         * 连接成功
         * @param bluetoothGatt
         */
        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public void connectedSuccessCallBack(BluetoothGatt bluetoothGatt) {
            super.connectedSuccessCallBack(bluetoothGatt);
            // Any previous device is cleaned up and every device is removed from the bus before
            // the new one replaces it, so the bus ends up holding only the latest connection.
            if (lightDevice != null) {
                lightDevice.cleanObject();
                DeviceConnectedBus.getInstance(BaseActivity.this).removeAllDevice();
            }
            lightDevice = new LightDevice(BaseActivity.this, bluetoothGatt);
            // Notifications are enabled on the new device, and the finish callback is left empty.
            lightDevice.setNotification(true);
            lightDevice.setNotificationFinish(new NotificationFinish() {
                @Override
                public void notificationFinish(String str) {
                }
            });
            DeviceConnectedBus.getInstance(getApplicationContext()).addDevice(lightDevice);
            // Runs last, after the device has been added to the bus, so overrides can already find
            // it there.
            connectedSuccessBack(lightDevice);
        }

        @Override
        public void disConnectedCallBack(BluetoothGatt gatt) {
            super.disConnectedCallBack(gatt);
            // Cleared before disConnectedBack so that overrides see no current device.
            lightDevice = null;
            disConnectedBack();
        }

        /**
         * 接收的消息
         *
         * @param address
         * @param bluetoothGatt 回调
         * @param value     值
         */
        @Override
        public void notifyValueCallBack(String address, BluetoothGatt bluetoothGatt, byte[] value) {
            super.notifyValueCallBack(address, bluetoothGatt, value);
        }
    };

    /**
     * 连接成功回调接口
     */
    public void connectedSuccessBack(LightDevice lightDevice) {
        // Also attaches this activity as the voltage and status listener, so subclasses that call
        // super get both wired up.
        this.lightDevice = lightDevice;
        lightDevice.setOnVoltageLowListener(this);
        lightDevice.setDeviceStatusListener(this);
    }

    /**
     * 断开连接回调接口
     */
    public void disConnectedBack() {
        // Base disconnect handling calls AllRemoveActivity on the shared ActivityUtil and drops
        // the device; ConnectActivity replaces this with its own handling.
        activityUtil.AllRemoveActivity();
        lightDevice = null;
    }

    @Override
    public void onVoltageLow() {
        // Low-voltage events open the dialog, while normal-voltage events do nothing here.
        showVoltageLowDialog();
    }

    @Override
    public void onVoltageNormal() {
    }

    private void showVoltageLowDialog() {
        try {
            if(voltageLowDialog==null){
                voltageLowDialog =  new VoltageLowDialog(this,R.style.mydialog);
            }
            if(!voltageLowDialog.isShowing()){
                // When the dialog is not showing, DialogUtil's AllRemoveDismiss runs first and
                // then the dialog is shown. Exceptions from either step are printed rather than
                // thrown.
                DialogUtil.getInstance().AllRemoveDismiss();
                try {
                    voltageLowDialog.show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads lightDevice from GetBluetoothUtil, so a connection made on another
        // screen is picked up. Only the voltage listener is attached again here, not the status
        // listener.
        lightDevice = GetBluetoothUtil.getDevice(BaseActivity.this);
        if(lightDevice!=null)
            lightDevice.setOnVoltageLowListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(broadcastReceiver);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Fallback used when the intent carries no EXTRA_STATE; that value matches none of the
        // cases and is logged as unknown.
        public int DEFAULT_VALUE_BLUETOOTH = 1000;
        @Override
        public void onReceive(Context context, Intent intent) {
            //监听经典蓝牙
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, DEFAULT_VALUE_BLUETOOTH);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        LogUtils.error("蓝牙已打开");
                        // Switching the adapter on clears lightDevice; the other states are only
                        // logged.
                        lightDevice = null;
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        LogUtils.error("蓝牙已关闭");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        LogUtils.error("正在打开蓝牙");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        LogUtils.error("正在关闭蓝牙");
                        break;
                    default:
                        LogUtils.error("未知状态");
                }
            }
        }
    };

    private void StatusQuery() {
        // Same one-shot status query as handler, but it returns early when no device is connected;
        // its result callbacks are empty.
        if (lightDevice == null) {
            return;
        }
        lightDevice.StatusQuery(new AnalyticDataInterface.ReturnDataInterface() {
            @Override
            public void returnValue(Object result) {
            }

            @Override
            public void receiveComplete() {

            }
        });
    }
}
