/*
 * Dialog that reads the current voltage from the device returned by GetBluetoothUtil on every
 * show. It displays that voltage in volts and as a clamped percentage of 12000, and the close
 * image dismisses it.
 */
package com.vellenia.headlight.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellenia.headlight.R;
import com.vellenia.headlight.device.LightDevice;
import com.vellenia.headlight.utils.GetBluetoothUtil;

import java.text.DecimalFormat;

public class BatteryDialog extends BaseDialog {
    private TextView batteryText, voltageText;
    private ImageView closeImage;
    private Context mContext;
    /**
     * The pattern "#.0" keeps one decimal place and allows an empty integer part, so 12345 /
     * 1000.0 prints 12.3 and 0.5 prints .5.
     */
    DecimalFormat df = new DecimalFormat("#.0");

    public BatteryDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_battery_layout);
        init();
        initView();
    }

    private void init() {
        batteryText = findViewById(R.id.battery_text);
        voltageText = findViewById(R.id.voltage_text);
        closeImage = findViewById(R.id.close_image);
    }

    private void initView() {
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isShowing()) {
                    dismiss();
                }
            }
        });
    }

    @Override
    public void show() {
        // super.show() must come first because on the first show it triggers onCreate, which binds
        // the text views used below.
        super.show();
        LightDevice device = GetBluetoothUtil.getDevice(mContext);
        if(device != null) {
            voltageText.setText(df.format(device.deviceStatus.getCurrVol() / 1000.0) + "V");
            // This is an integer percent of 12000, truncated: 9000 gives 75, and 13000 gives 108,
            // which is clamped to 100. With no device, both texts keep their earlier values.
            int battery = (int) (device.deviceStatus.getCurrVol() / 12000.0d * 100);
            if(battery > 100) {
                battery = 100;
            } else if(battery < 0) {
                battery = 0;
            }
            batteryText.setText(battery + "%");
        }
    }
}
