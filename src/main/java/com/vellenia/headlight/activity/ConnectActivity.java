/*
 * Connection screen built from three parts: devices saved in DeviceDB, devices found by the
 * inherited scan, and the current connection. Scan hits for a saved MAC reuse the stored
 * DeviceInfo, so saved names appear in the list. Tapping a row connects, and tapping a different
 * device first clears the bus. After connecting, and on resume while
 * lightDevice.isVerificationFormat is false, the password dialog is shown. The connected row takes
 * its name from the database and falls back to a fixed name.
 */
package com.vellenia.headlight.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.blelibrary.utils.LogUtils;
import com.vellenia.headlight.R;
import com.vellenia.headlight.adapter.DeviceAdapter;
import com.vellenia.headlight.db.DeviceDB;
import com.vellenia.headlight.device.LightDevice;
import com.vellenia.headlight.entity.DeviceInfo;
import com.vellenia.headlight.entity.DeviceStatus;
import com.vellenia.headlight.view.PasswordDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 连接设备
 */
public class ConnectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LightDevice.DeviceStatusListener {


    private TextView leftText;
    private TextView titleText;

    private TextView deviceNameText;
    private ListView listView;
    private List<DeviceInfo> deviceList = new ArrayList<>();
    private DeviceAdapter deviceAdapter;
    private RelativeLayout connectedLayout;
    private PasswordDialog passwordDialog;

    /**
     * 数据库保存过的设备
     */
    private Map<String, DeviceInfo> deviceInfoMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        DeviceDB mDeviceDB = new DeviceDB(getApplicationContext());
        deviceInfoMap = mDeviceDB.queryData();
        init();
        initView();
    }

    private void init() {
        leftText = findViewById(R.id.left_text);
        titleText = findViewById(R.id.title_text);
        deviceNameText = findViewById(R.id.device_name_text);
        listView = findViewById(R.id.list_view);
        connectedLayout = findViewById(R.id.connected_layout);
    }

    private void initView() {
        titleText.setText("Connect");
        leftText.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        connectedLayout.setOnClickListener(this);

        // The adapter is built on deviceList, which is empty at this point; rows arrive later
        // through addDevice in scanDeviceBack.
        deviceAdapter = new DeviceAdapter(ConnectActivity.this, deviceList);
        listView.setAdapter(deviceAdapter);
        deviceAdapter.notifyDataSetChanged();


    }

    /**
     * Reads the database again on every call instead of using deviceInfoMap, so a name saved after
     * onCreate is shown. A missing entry or a null name shows the fixed default name.
     */
    private void initConnectInfo(String mMac) {
        connectedLayout.setVisibility(View.VISIBLE);
        DeviceDB mDeviceDB = new DeviceDB(getApplicationContext());
        Map<String, DeviceInfo> deviceInfoMap = mDeviceDB.queryData();
        DeviceInfo deviceInfo = deviceInfoMap.get(mMac);
        if (deviceInfoMap != null) {
            if (deviceInfo != null && deviceInfo.getName() != null) {
                deviceNameText.setText(deviceInfo.getName());
            } else {
                deviceNameText.setText("BLAZER LINK II");
            }
        } else {
            deviceNameText.setText("BLAZER LINK II");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An unverified connected device schedules the password dialog 500 ms after resume and
        // shows its row straight away; a verified one only shows the row.
        if (lightDevice != null && !lightDevice.isVerificationFormat) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPasswordDialog();
                }
            }, 500);
            initConnectInfo(lightDevice.mMac);
        } else {
            if (lightDevice != null) {
                initConnectInfo(lightDevice.mMac);
            } else {
                // With no device, the connected row is hidden.
                connectedLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_text) {
            finish();
        }
    }

    @Override
    public void scanDeviceBack(BluetoothDevice device) {
        LogUtils.error("设备名字"+device.getName());
        // A MAC already in the database reuses its stored DeviceInfo; an unknown one gets a new
        // DeviceInfo holding the advertised name and address.
        DeviceInfo deviceInfo = deviceInfoMap.get(device.getAddress());
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo();
            deviceInfo.setName(device.getName());
            deviceInfo.setMac(device.getAddress());
        }
        deviceAdapter.addDevice(deviceInfo);
    }

    @Override
    public void connectedSuccessBack(final LightDevice lightDevice) {
        // super already stores the device and attaches the voltage and status listeners.
        super.connectedSuccessBack(lightDevice);
        this.lightDevice = lightDevice;
        // The row update and list clear run 100 ms later, while the password dialog is shown
        // immediately below.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initConnectInfo(lightDevice.mMac);
                deviceAdapter.clearList();
            }
        }, 100);
        showPasswordDialog();
        LogUtils.error("ConnectActivity：连接成功");
    }

    /**
     * 显示密码验证的dialog
     */
    private void showPasswordDialog() {
        try {
            // The dialog is created once and reused, but show() is called every time; any
            // exception while showing is printed instead of thrown.
            if (passwordDialog == null) {
                passwordDialog = new PasswordDialog(ConnectActivity.this, R.style.mydialog);
            }
            passwordDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void disConnectedBack() {
        // Replaces the base disconnect handling without calling super: only the connected row is
        // hidden, and AllRemoveActivity is not run.
        connectedLayout.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter's own list, which is what the ListView displays.
        DeviceInfo deviceInfo = deviceAdapter.getDeviceList().get(position);
        if (lightDevice != null) {
            String mMac = lightDevice.mMac;
            // Tapping a different device removes every device from the bus before connecting.
            // Tapping the connected one only reopens the password dialog if verification has not
            // yet passed.
            if (!TextUtils.equals(mMac, deviceInfo.getMac())) {
                DeviceConnectedBus.getInstance(this).removeAllDevice();
                bleManager.connectDevice(deviceInfo.getMac());
            } else {
                if (!lightDevice.isVerificationFormat) {
                    showPasswordDialog();
                }
            }
        } else {
            bleManager.connectDevice(deviceInfo.getMac());
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the scan that BaseActivity started once this screen is destroyed.
        bleManager.stopScan();
    }

    @Override
    public void deviceStatus(DeviceStatus deviceStatus) {

    }
}
