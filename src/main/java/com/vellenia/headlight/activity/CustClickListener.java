/*
 * Click listener base that runs onViewClick only while a verified device is connected. In every
 * other case it opens ConnectActivity from the clicked view's context instead.
 */
package com.vellenia.headlight.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.vellenia.headlight.device.LightDevice;
import com.vellenia.headlight.utils.GetBluetoothUtil;

/**
 *
 * 自定义点击事件  如果连接蓝牙且验证通过 执行onViewClick（view）方法
 *
 * onViewClick（view）不满足的跳转连接页面。
 */
public abstract class CustClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if (interceptViewClick(v)) {
            onViewClick(v);
        } else {
            Context context = v.getContext();
            context.startActivity(new Intent(context, ConnectActivity.class));
        }
    }

    /**
     * 是否拦截连接页面
     * @param v
     * @return true 执行onViewClick ，false拦截
     */
    protected boolean interceptViewClick(View v) {
        // True only when GetBluetoothUtil returns a device whose isVerificationFormat flag is set;
        // subclasses may override this to change the gate.
        LightDevice lightDevice = GetBluetoothUtil.getDevice(v.getContext());
        return null != lightDevice && lightDevice.isVerificationFormat;
    }

    protected abstract void onViewClick(View v);

}
