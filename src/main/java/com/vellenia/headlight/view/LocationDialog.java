/*
 * Dialog asking for location to be enabled: the enter button asks the hosting BaseActivity to open
 * location settings. Each dismissal reopens the dialog while BaseActivity still reports location
 * disabled. The context must be a BaseActivity, since both paths cast it.
 */
package com.vellenia.headlight.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.vellenia.headlight.R;
import com.vellenia.headlight.activity.BaseActivity;

public class LocationDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    private Button cancelBut, enterBut;
    private EditText editText;
    private Context mContext;

    public LocationDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_location);
        init();
        initView();
        // Registered in onCreate, so the reopen-on-dismiss loop applies only once the dialog has
        // been shown. A back press also dismisses it and so reopens it while location is off.
        setOnDismissListener(this);
    }

    private void init() {
        editText = findViewById(R.id.edit_text);
        cancelBut = findViewById(R.id.cancel_but);
        enterBut = findViewById(R.id.enter_but);
    }

    private void initView() {
        cancelBut.setOnClickListener(this);
        enterBut.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_but:

                break;
            case R.id.enter_but:
                ((BaseActivity)mContext).setLocationService();
                break;
            default:
                break;
        }
    }

    /**
     * 定位未开启时重新显示
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // The check runs on each dismissal; once location is enabled, the next dismissal leaves
        // the dialog closed.
        if(!((BaseActivity) mContext).isLocationEnable(mContext)) {
            show();
        }
    }
}
