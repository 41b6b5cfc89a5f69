package com.vellenia.headlight.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.vellenia.headlight.R;
import com.vellenia.headlight.utils.NotificationUtil;

/**
 * Low battery warning: while shown, the alarm chosen in the settings sounds and a notification
 * offers to stop it; closing the dialog, by its control or by Back, stops both.
 */
public class VoltageLowDialog extends Dialog {

    public VoltageLowDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_voltage_low_layout);
        findViewById(R.id.close_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        NotificationUtil.getInstance(getContext()).stopSound();
    }

    @Override
    public void show() {
        super.show();
        NotificationUtil.getInstance(getContext()).startAlarm();
    }
}
