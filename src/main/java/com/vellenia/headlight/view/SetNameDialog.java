/*
 * Shows a rename dialog for the connected light and saves the entered name to the local device
 * database, keyed by the device's Bluetooth MAC address. onCreate loads the layout, looks up the
 * views, wires both buttons and registers the dialog as its own show listener. Each show clears
 * the input and puts the caller-supplied name field into the label. Confirm stores the typed text
 * in that field and notifies the listener, then loads or creates the record for the connected
 * device and writes it back.
 */
package com.vellenia.headlight.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vellenia.headlight.R;
import com.vellenia.headlight.db.DeviceDB;
import com.vellenia.headlight.device.LightDevice;
import com.vellenia.headlight.entity.DeviceInfo;
import com.vellenia.headlight.utils.GetBluetoothUtil;

import java.util.Map;

public class SetNameDialog extends BaseDialog implements View.OnClickListener, DialogInterface.OnShowListener {
    private EditText editText ;
    private Button cancelBut, enterBut;
    /**
     * Holds the name the caller sets before showing, used for the label, and after confirm the raw
     * typed text, possibly empty.
     */
    private String name;
    private Context mContext;
    private TextView deviceNameTv;
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SetNameDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_name_layout);
        // init must run first because initView dereferences the button fields it assigns.
        init();
        initView();
        // Registered in onCreate, which runs inside the first show(), so the first show is also
        // reset by onShow.
        setOnShowListener(this);
    }

    private void init() {
        editText = findViewById(R.id.edit_text);
        cancelBut = findViewById(R.id.cancel_but);
        enterBut = findViewById(R.id.enter_but);
        deviceNameTv = findViewById(R.id.device_name_text);
    }

    private void initView() {
        cancelBut.setOnClickListener(this);
        enterBut.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_but:
                dismiss();
                break;
            case R.id.enter_but:
                // Assigned before the listener fires, so a getName call from the confirm callback
                // sees the new text.
                name = editText.getText().toString();
                // The listener is notified before the device check, so it runs even when no light
                // is connected; in that case the early return skips saving and leaves the dialog
                // open.
                dialogConfirmOnClickListener.onConfirmClick(DialogConfirmOnClickListener.SETTING_NAME_DIALOG);
                LightDevice device = GetBluetoothUtil.getDevice(mContext);
                if (device == null) {
                    return;
                }
                DeviceDB deviceDB = new DeviceDB(getContext());
                Map<String, DeviceInfo> map = deviceDB.queryData();
                // Stored records are keyed by the MAC address of the GATT connection's remote
                // device.
                DeviceInfo deviceInfo = map.get(device.getBluetoothGatt().getDevice().getAddress());
                // With no stored record, a new one is seeded with the MAC and the
                // Bluetooth-reported name, so empty input still saves the device under that name.
                if (deviceInfo == null) {
                    deviceInfo = new DeviceInfo();
                    deviceInfo.setMac(device.getBluetoothGatt().getDevice().getAddress());
                    deviceInfo.setName(device.getBluetoothGatt().getDevice().getName());
                }
                // Empty input keeps the existing or Bluetooth name; whitespace-only input is not
                // empty and is saved as typed.
                if (name != null && !name.equalsIgnoreCase("")) {
                    deviceInfo.setName(name);
                }
                DeviceDB db = new DeviceDB(mContext);
                // insertOrUpdate writes the record whether it was loaded or newly created.
                db.insertOrUpdate(deviceInfo);
                dismiss();
                break;
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        editText.setText("");
        deviceNameTv.setText(name);
        LightDevice device = GetBluetoothUtil.getDevice(mContext);
        if (device != null) {
            DeviceDB deviceDB = new DeviceDB(getContext());
            Map<String, DeviceInfo> map = deviceDB.queryData();
            DeviceInfo deviceInfo = map.get(device.getBluetoothGatt().getDevice().getAddress());
            if (map != null && deviceInfo != null) {
                deviceInfo.getName();
            }
        }
    }
}
