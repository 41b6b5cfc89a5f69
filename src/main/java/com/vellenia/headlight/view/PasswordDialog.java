/*
 * The enter button checks that the trimmed entry is non-empty and at least six characters long. It
 * then sends the entry to the current device as a validation or a change request, swaps the input
 * for a spinning image and starts a ten-second timeout. Device replies arrive through callbacks: a
 * validated password is saved with the device name and MAC to DeviceDB before the dialog closes
 * and a status query is sent. Failures show a toast and bring the input back. The handler restores
 * the input on message 1, cancelling any pending timeout, and message 2 is the timeout itself.
 */
package com.vellenia.headlight.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.blelibrary.base.interfaces.AnalyticDataInterface;
import com.vellenia.headlight.R;
import com.vellenia.headlight.db.DeviceDB;
import com.vellenia.headlight.device.LightDevice;
import com.vellenia.headlight.entity.DeviceInfo;
import com.vellenia.headlight.utils.CustomToast;
import com.vellenia.headlight.utils.GetBluetoothUtil;

/**
 * Password entry used both to validate a device password and, with isChangePassword set, to change
 * it; it shows a spinner while waiting for the device reply.
 */
public class PasswordDialog extends BaseDialog implements View.OnClickListener {

    private Button cancelBut, enterBut;
    private EditText editText;
    public TextView titleText, hintText;
    private Context mContext;
    private LinearLayout pwdLayout;
    private ImageView loadImage;
    private Animation animation;
    /**
     * Set by the caller before the enter press. It picks ChangePassword over PwdValidation, and
     * when false, makes cancel clear the connected devices.
     */
    public boolean isChangePassword = false;
    /**
     * Holds the last trimmed entry, and the reply callbacks read this field when saving.
     */
    private String password;

    public PasswordDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_password_layout);
        init();
        initView();
    }

    private void init() {
        editText = findViewById(R.id.edit_text);
        cancelBut = findViewById(R.id.cancel_but);
        enterBut = findViewById(R.id.enter_but);
        titleText = findViewById(R.id.title_text);
        hintText = findViewById(R.id.hint_text);
        pwdLayout = findViewById(R.id.password_layout);
        loadImage = findViewById(R.id.load_image);
    }

    private void initView() {
        cancelBut.setOnClickListener(this);
        enterBut.setOnClickListener(this);
        loadImage.setVisibility(View.GONE);
        // With back and outside taps disabled, only the cancel button or a successful reply closes
        // the dialog.
        setCancelable(false);
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.image_view_rotate);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        animation.setInterpolator(linearInterpolator);
        loadImage.setAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_but:
                dismiss();
                if(!isChangePassword) {
                    // In validation mode, cancelling also clears all devices from
                    // DeviceConnectedBus; in change mode they are kept.
                    DeviceConnectedBus.getInstance(mContext).removeAllDevice();
                }
                break;
            case R.id.enter_but:
                password = editText.getText().toString().trim();
                // Invalid input shows a toast and returns before anything is sent or hidden.
                if(!VerificationFormat(password)) {
                    return;
                }
                // With no device, the request methods return at once, yet the spinner still shows
                // and only the timeout restores the input.
                LightDevice lightDevice = GetBluetoothUtil.getDevice(mContext);
                if(isChangePassword) {
                    ChangePassword(lightDevice);
                } else {
                    PwdValidation(lightDevice);
                }
                pwdLayout.setVisibility(View.GONE);
                loadImage.setVisibility(View.VISIBLE);
                InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                loadImage.startAnimation(animation);
                // 超时后恢复输入界面
                handler.sendEmptyMessageDelayed(2, 10000);
                break;
            default:
                break;
        }
    }

    private boolean VerificationFormat(String password) {
        // Length counts characters of any kind, so "abc12" fails with the six-digit toast while
        // "abcdef" passes.
        if(password.equals("") || password == null) {
            CustomToast.showToast(mContext, "Can not be empty", 1000);
            return false;
        } else if(password.length() < 6) {
            CustomToast.showToast(mContext, "At least 6 digits", 1000);
            return false;
        }
        return true;
    }


    /**
     * 密码验证
     *
     * @param lightDevice
     */
    private void PwdValidation(final LightDevice lightDevice) {
        if(lightDevice == null) {
            return;
        }
        lightDevice.PwdValidation(password, new AnalyticDataInterface.ReturnDataInterface() {

            @Override
            public void returnValue(Object obj) {
                // The callback object is cast to boolean, so the device layer must pass a Boolean.
                if((boolean) obj) {
                    DeviceInfo info = new DeviceInfo();
                    info.setName(lightDevice.getBluetoothGatt().getDevice().getName());
                    info.setPassword(password);
                    info.setMac(lightDevice.getBluetoothGatt().getDevice().getAddress());
                    DeviceDB deviceDB = new DeviceDB(getContext());
                    deviceDB.insertOrUpdate(info);
                    // Sending message 1 after dismiss resets the layout and clears the pending
                    // timeout, so the next show starts with the input visible.
                    dismiss();
                    handler.sendEmptyMessage(1);
                    StatusQuery(lightDevice);
                } else {
                    CustomToast.showToast(mContext, "The password is incorrect", 1500);
                    // The entry stays in the field, so the user can edit it and retry once the
                    // input returns.
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void receiveComplete() {

            }
        });
    }

    /**
     * 状态查询
     *
     * @param lightDevice
     */
    private void StatusQuery(LightDevice lightDevice) {
        if(lightDevice == null) {
            return;
        }
        lightDevice.StatusQuery(new AnalyticDataInterface.ReturnDataInterface() {

            @Override
            public void returnValue(Object obj) {

            }

            @Override
            public void receiveComplete() {

            }
        });
    }

    /**
     * 修改密码
     *
     * @param lightDevice
     */
    private void ChangePassword(LightDevice lightDevice) {
        if(lightDevice == null) {
            return;
        }
        lightDevice.ChangePassword(password, new AnalyticDataInterface.ReturnDataInterface() {

            @Override
            public void returnValue(Object obj) {
                // On success only dismiss runs, and the queued timeout later restores the input
                // layout behind the closed dialog.
                if((boolean) obj) {
                    dismiss();
                } else {
                    CustomToast.showToast(mContext, "Password modification failed", 1500);
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void receiveComplete() {

            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A null token removes all queued callbacks and messages, which cancels the
                    // ten-second timeout when a reply arrives first.
                    removeCallbacksAndMessages(null);
                    loadImage.setVisibility(View.GONE);
                    pwdLayout.setVisibility(View.VISIBLE);
                    loadImage.clearAnimation();
                    break;
                case 2:
                    // The timeout reuses message 1, so timing out and a failed reply restore the
                    // view the same way.
                    handler.sendEmptyMessage(1);
                    break;
            }
        }
    };
}
