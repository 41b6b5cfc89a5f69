/*
 * Lets the user pick a timer length on two cycling wheels, hours 0 to 48 and minutes 0 to 59, then
 * sends the total in minutes to the connected light. The hour and minute fields hold the
 * selection: callers can preset them with the setters, the wheel listeners update them as the user
 * scrolls, and onShow moves them back onto the wheels on every show. Choosing 48 hours pins
 * minutes at zero and disables the minute wheel. Confirm converts to minutes, sends the command,
 * mirrors the value into the device's status object and notifies the listener.
 */
package com.vellenia.headlight.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.vellenia.headlight.R;
import com.vellenia.headlight.device.LightDevice;
import com.vellenia.headlight.utils.GetBluetoothUtil;

import java.util.ArrayList;
import java.util.List;

public class SetTimeDialog extends BaseDialog implements View.OnClickListener,  NumberPickerView.OnValueChangeListenerInScrolling, DialogInterface.OnShowListener {

    /**
     * Wheel positions equal their values because both label lists start at 00 and step by one.
     */
    private UserInfoCycleWheelView pickerHour,pickerMinute;
    private LinearLayout zeroView;
    private Button cancelBut, enterBut;
    /**
     * Defaults of one hour and one minute show until a caller uses the setters.
     */
    private int hour=1;
    private int minute=1;
    private Context mContext;

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public SetTimeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time_select_layout);
        init();
        initHourData();
        initMinuteData();
        setOnShowListener(this);
    }

    private void initHourData(){
        List<String> hours = new ArrayList<>();
        // Builds 49 labels, 00 to 48, zero-padded to two digits, so 7 becomes "07" and 12 stays
        // "12".
        for (int i =0; i <= 48; i++) {
            if (i < 10) {
                hours.add("0" + i);
            } else {
                hours.add("" + i);
            }
        }
        pickerHour.setLabels(hours);
        pickerHour.setLabelSelectColor(mContext.getResources().getColor(R.color.bg_color));
        pickerHour.setCycleEnable(true);
        pickerHour.setSelection(hour);
        // setWheelSize declares a checked exception; a failure is only printed and the rest of the
        // setup still runs.
        try {
            pickerHour.setWheelSize(5);
        } catch (UserInfoCycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        pickerHour.setAlphaGradual(0.6F);
        pickerHour.setDivider(Color.parseColor("#abcdef"),2);
        pickerHour.setSolid(Color.WHITE,Color.WHITE);
        pickerHour.setOnWheelItemSelectedListener(new UserInfoCycleWheelView.WheelItemSelectedListener(){
            @Override
            public void onItemSelected(int position, String label) {
                // The label index is the hour itself, e.g. position 5 is "05".
                hour = position;
                setHour(hour);
                // At the 48 hour maximum the minutes are fixed to zero
                if (hour == 48) {
                    // Forcing minute 0 keeps the total from exceeding 48 * 60 = 2880 minutes; the
                    // stored minute is set to 0 with the wheel.
                    pickerMinute.setSelection(0);
                    setMinute(0);
                    pickerMinute.setEnabled(false);
                } else {
                    // Any hour below 48 re-enables the minute wheel disabled at the maximum.
                    pickerMinute.setEnabled(true);
                }
            }
        });
    }
    private void initMinuteData(){
        List<String> minutes = new ArrayList<>();
        // Builds 60 labels, 00 to 59, padded the same way as hours.
        for (int i = 0; i <= 59; i++) {
            if (i < 10) {
                minutes.add("0" + i);
            } else {
                minutes.add("" + i);
            }
        }
        pickerMinute.setLabels(minutes);
        pickerMinute.setLabelSelectColor(mContext.getResources().getColor(R.color.bg_color));
        pickerMinute.setCycleEnable(true);
        // Uses the current minute field, which a caller may have changed with setMinute before the
        // first show.
        pickerMinute.setSelection(minute);
        try {
            pickerMinute.setWheelSize(5);
        } catch (UserInfoCycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        pickerMinute.setAlphaGradual(0.6F);
        pickerMinute.setDivider(Color.parseColor("#abcdef"),2);
        pickerMinute.setSolid(Color.WHITE,Color.WHITE);
        pickerMinute.setOnWheelItemSelectedListener(new UserInfoCycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                // The position is the minute value, e.g. position 30 is "30".
                minute = position;
                setMinute(minute);
            }
        });
    }

    private void init() {
        pickerHour = findViewById(R.id.pickerHour);
        pickerMinute = findViewById(R.id.pickerMinute);
        cancelBut = findViewById(R.id.cancel_but);
        enterBut = findViewById(R.id.enter_but);
        cancelBut.setOnClickListener(this);
        enterBut.setOnClickListener(this);
    }

    @Override
    public void onValueChangeInScrolling(NumberPickerView picker, int oldVal, int newVal) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_but:
                dismiss();
                break;
            case R.id.enter_but:
                LightDevice device = GetBluetoothUtil.getDevice(mContext);
                if (device == null) {
                    return;
                }

                // Timer duration in minutes
                int time = hour * 60 + minute;
                // Example: hour 2 and minute 30 give 2 * 60 + 30 = 150 minutes.
                device.SetTiming(time, null);
                // The status object can be null, so the local copy is updated only when present.
                if (device.deviceStatus != null) {
                    device.deviceStatus.setTimerTime(time);
                }
                // Reached only after the command is sent; with no connected light the early return
                // skips the listener and leaves the dialog open.
                dialogConfirmOnClickListener.onConfirmClick(DialogConfirmOnClickListener.SETTING_TIME_DIALOG);
                dismiss();
                break;
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Restores the fields onto the wheels on each show, so values set by the setters after
        // creation still appear.
        if (pickerMinute != null) {
            pickerMinute.setSelection(minute);
        }
        if (pickerHour != null) {
            pickerHour.setSelection(hour);
        }
    }
}
