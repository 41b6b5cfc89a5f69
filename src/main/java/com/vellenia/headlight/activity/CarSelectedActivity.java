/*
 * Lets the user pick a vehicle type and returns the choice to the caller. Tapping one of the four
 * images puts its numeric code under the "Carkey" extra, sets RESULT_OK and finishes the activity.
 * Because it extends BaseActivity, opening it also runs the inherited permission, Bluetooth and
 * scan chain.
 */
package com.vellenia.headlight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.vellenia.headlight.R;
import com.vellenia.headlight.device.LightDevice;
import com.vellenia.headlight.entity.DeviceStatus;

/**
 * 选择车辆类型
 */
public class CarSelectedActivity extends BaseActivity implements View.OnClickListener, LightDevice.DeviceStatusListener {
    /**
     * 小轿车驾驶员
     */
    public static final int CARIMAGE = 1;
    /**
     * 货车驾驶员类型
     */
    public static final int TRUCKIMAGE = 2;
    /**
     * 吉普车驾驶员类型
     */
    public static final int JEEPIMAGE = 3;

    /**
     * 全地形车
     */
    public static final int ATVIMAGE = 4;


    private ImageView carImage;

    private ImageView truckImage;

    private ImageView jeepImage;

    private ImageView atvImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_selected);
        // init must run before initView, because initView sets listeners on the views that init
        // looks up; reversing the order would dereference null fields.
        init();
        initView();
    }


    private void init() {
        carImage = findViewById(R.id.car_image);
        truckImage = findViewById(R.id.truck_image);
        jeepImage = findViewById(R.id.jeep_image);
        atvImage = findViewById(R.id.atv_image);
    }


    private void initView() {
        carImage.setOnClickListener(this);
        truckImage.setOnClickListener(this);
        jeepImage.setOnClickListener(this);
        atvImage.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Each case differs only in the code it stores; for example, tapping the truck image
        // returns Carkey = 2. A view id outside the four cases leaves the activity open with no
        // result set.
        switch (v.getId()) {
            case R.id.car_image:
                intent.putExtra("Carkey", CARIMAGE);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.truck_image:
                intent.putExtra("Carkey", TRUCKIMAGE);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.jeep_image:
                intent.putExtra("Carkey", JEEPIMAGE);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.atv_image:
                intent.putExtra("Carkey", ATVIMAGE);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Device status updates are ignored on this screen.
     */
    @Override
    public void deviceStatus(DeviceStatus deviceStatus) {

    }

}
