/*
 * Drives the main light-control screen. Twelve position labels around a car picture can each be
 * given one of five roles, and the chosen role decides which numbered road the toggle, brightness
 * and flash controls address on the connected light device. The role layout comes from a 12-entry
 * "location" preference array, which OnEnterClick applies by filling the five role fields that
 * almost every other method checks for null. Connection runs from scanDeviceBack (connect to a
 * saved address) to connectedSuccessBack, PwdValidation and StatusQuery. After that, device
 * reports arrive through deviceStatus and SysDeviceData, which rebuild the per-road on/off map,
 * the saved preferences and the view states, while user toggles write the same map that the master
 * switch replays when turned back on.
 */
package com.vellenia.headlight.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.annotation.RequiresApi;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.blelibrary.base.interfaces.AnalyticDataInterface;
import com.vellenia.blelibrary.utils.LogUtils;
import com.vellenia.headlight.R;
import com.vellenia.headlight.application.BaseApplication;
import com.vellenia.headlight.db.DeviceDB;
import com.vellenia.headlight.device.LightDevice;
import com.vellenia.headlight.entity.DeviceInfo;
import com.vellenia.headlight.entity.DeviceStatus;
import com.vellenia.headlight.utils.CustomToast;
import com.vellenia.headlight.utils.GetBluetoothUtil;
import com.vellenia.headlight.utils.SharedPreferencesUtil;
import com.vellenia.headlight.view.BatteryDialog;
import com.vellenia.headlight.view.ConnectDialog;
import com.vellenia.headlight.view.HelpDialog;
import com.vellenia.headlight.view.ItemTextView;
import com.vellenia.headlight.view.OpenView;
import com.vellenia.headlight.view.PasswordDialog;
import com.vellenia.headlight.view.SetLightDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 灯主界面
 */

public class MainActivity extends BaseActivity implements View.OnClickListener, SetLightDialog.OnEnterClickListener, SeekBar.OnSeekBarChangeListener , LightDevice.DeviceStatusListener {
    /**
     * regulateLayout is shown only while an item in select mode 3 is current; tapping
     * lightSettingLayout opens the road-setting dialog.
     */
    private LinearLayout lightSettingLayout, regulateLayout;
    /**
     * The first four fields and itemTextViewSp hold the views currently assigned to roles 1, 2, 3,
     * 4 and 5, using the mode numbers set in setIsVisibility. They stay null until OnEnterClick
     * assigns a role and return to null when that view's location entry is 0. The twelve position
     * fields are bound once in init and never reassigned.
     */
    private ItemTextView itemTextView18A, itemTextView18B, itemTextView2A, itemTextView2B, frontRightTv, frontCentreTv, frontLeftTv, frontRightSeatTv, frontLeftSeatTv, centreRightSeatTv, centreLeftSeatTv,
            afterRightSeatTv, afterCentreSeatTv, afterLeftSeatTv, afterRightTv, afterLeftTv,itemTextViewSp;
    /**
     * offImageView is the master switch: its selected state means lights are on, and the per-road
     * toggle imageOpen only sends commands while it is selected. warningImage mirrors road 3 or 5
     * when a warning item exists.
     */
    private ImageView imageOpen, switchCarImage, carImageView, helpImage, voltageImageView, settingImageView, connectedImageView, offImageView,warningImage;
    private SeekBar brightnessSeekBar, flashSeekBar;
    private HelpDialog helpDialog;
    private OpenView openView;
    private ConnectDialog connectDialog;
    private LinearLayout switchView;
    /**
     * Item whose road the toggle and seek bars act on. It is null until a label is tapped or a
     * device report arrives, and it is reset to null whenever the role layout is reapplied.
     */
    private ItemTextView currentItemTextView=null;
    private BatteryDialog batteryDialog;
    /**
     * Request code for CarSelectedActivity; onActivityResult only reads the car key when both this
     * code and RESULT_OK match.
     */
    public static final int REQUESTCODEINT = 1;
    private SetLightDialog dialog;
    /**
     * Road number sent to the device for the current item: 1 for 18A, 2 for 18B, 3 for 2B, 4 for
     * 2A and 5 for the warning item. It starts at 1, so the 18A item is the one highlighted before
     * any tap.
     */
    private int currentSeveralRoads=1;
    /**
     * Last known on/off state for roads 1..5, pre-filled in onCreate so every get() has a Boolean
     * to unbox. The road 5 entry is written by the toggle but is never replayed by IsOpenAllLight
     * or refilled by SysDeviceData.
     */
    private Map<Integer,Boolean> currentSeveralRoadsMap=new HashMap<>();
    public ExecutorService executorService= Executors.newSingleThreadExecutor();
    private PasswordDialog passwordDialog;
    private final int MY_PERMISSION_REQUEST_CODE = 99;
    /**
     * Saved devices keyed by Bluetooth address, reloaded from DeviceDB on each onResume;
     * scanDeviceBack and PwdValidation both look devices up here by address.
     */
    private Map<String, DeviceInfo> blazerBeanMap = new HashMap<>();
    private boolean isSend=true;
    /**
     * Set once a connect request is issued, so later scan results for saved devices do not start
     * another connection; disConnectedBack clears it again.
     */
    private boolean isConnect=false;
    /**
     * Indexed by flash seek bar progress 0..1000, and filled in onCreate. Each entry is half the
     * period, in milliseconds, of i flashes per minute; a progress above 1000 would index past the
     * end.
     */
    private int[] brightTime=new int[1001];
    private int[] offTime=new int[1001];
    /**
     * Exit confirmation dialog, created lazily and reused by deviceDisconnectDialog.
     */
    Dialog exitDialog;

    // 消息1：重新启用总开关
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // The superclass call runs first so any callback carried by the message still
            // executes; only what == 1 gets the extra handling.
            super.dispatchMessage(msg);
            if (msg.what == 1) {
                offImageView.setEnabled(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Each entry is (60000 / i) / 2 with integer division, that is, half of one flash period
        // at i flashes per minute. For example, i=1 gives 30000, i=10 gives 3000 and i=1000 gives
        // 30, while i=0 is set to 0 to avoid dividing by zero. Both arrays get identical values,
        // so the on and off halves are always equal.
        for (int i = 0; i < 1001; i++) {
            if (i==0){
                brightTime[i] = 0;
                offTime[i] = 0;
            }else {
                brightTime[i] = (60000 / i)/2;
                offTime[i] = (60000 / i)/2;
            }
        }
        // All five roads start as off. openRegulate, IsOpenAllLight and SysDeviceData unbox these
        // entries directly, so every key must be present before any of them runs.
        currentSeveralRoadsMap.put(1,false);
        currentSeveralRoadsMap.put(2,false);
        currentSeveralRoadsMap.put(3,false);
        currentSeveralRoadsMap.put(4,false);
        currentSeveralRoadsMap.put(5,false);
        // Order matters here: init binds the views, initView attaches their listeners, and only
        // then can OnEnterClick assign roles to the bound views using the saved 12-entry location
        // array.
        init();
        initView();
        // 设置默认位置
        OnEnterClick(SharedPreferencesUtil.getArray(this, "location",12));

    }


    /**
     * Binds every view from activity_main. The role fields are not set here, so
     * currentItemTextView ends up null until OnEnterClick, a later tap or a status report fills it
     * in.
     */
    private void init() {
        lightSettingLayout = findViewById(R.id.light_setting_layout);
        regulateLayout = findViewById(R.id.regulate_layout);
        frontRightTv = findViewById(R.id.front_right_text);
        frontCentreTv = findViewById(R.id.front_centre_text);
        frontLeftTv = findViewById(R.id.front_left_text);
        frontRightSeatTv = findViewById(R.id.front_right_seat_text);
        frontLeftSeatTv = findViewById(R.id.front_left_seat_text);
        centreRightSeatTv = findViewById(R.id.centre_right_seat_text);
        centreLeftSeatTv = findViewById(R.id.centre_left_seat_text);
        afterRightSeatTv = findViewById(R.id.after_right_seat_text);
        afterCentreSeatTv = findViewById(R.id.after_centre_seat_text);
        afterLeftSeatTv = findViewById(R.id.after_left_seat_text);
        afterRightTv = findViewById(R.id.after_right_text);
        afterLeftTv = findViewById(R.id.after_left_text);
        imageOpen = findViewById(R.id.image_open);
        switchCarImage = findViewById(R.id.switch_car_image);
        carImageView = findViewById(R.id.car_image_view);
        helpImage = findViewById(R.id.help_image);
        voltageImageView = findViewById(R.id.voltage_image_view);
        settingImageView = findViewById(R.id.setting_image_view);
        connectedImageView = findViewById(R.id.connected_image_view);
        offImageView = findViewById(R.id.off_image_view);
        brightnessSeekBar = findViewById(R.id.brightness_seekbar);
        flashSeekBar = findViewById(R.id.flash_seekbar);
        openView=findViewById(R.id.open_view);
        warningImage=findViewById(R.id.warning_image);
        switchView=findViewById(R.id.switchView);
        // itemTextView18A has not been assigned yet at this point, so this leaves the current item
        // null.
        currentItemTextView=itemTextView18A;
    }


    /**
     * Most views report to this activity's onClick. The voltage and setting icons use
     * clickListener instead, which its field initializer has already created before onCreate runs.
     */
    private void initView() {
        lightSettingLayout.setOnClickListener(this);
        frontRightTv.setOnClickListener(this);
        frontCentreTv.setOnClickListener(this);
        frontLeftTv.setOnClickListener(this);
        frontRightSeatTv.setOnClickListener(this);
        frontLeftSeatTv.setOnClickListener(this);
        centreRightSeatTv.setOnClickListener(this);
        centreLeftSeatTv.setOnClickListener(this);
        afterRightSeatTv.setOnClickListener(this);
        afterCentreSeatTv.setOnClickListener(this);
        afterLeftSeatTv.setOnClickListener(this);
        afterRightTv.setOnClickListener(this);
        afterLeftTv.setOnClickListener(this);
        imageOpen.setOnClickListener(this);
        switchCarImage.setOnClickListener(this);
        helpImage.setOnClickListener(this);
        voltageImageView.setOnClickListener(clickListener);
        settingImageView.setOnClickListener(clickListener);
        connectedImageView.setOnClickListener(this);
        offImageView.setOnClickListener(this);

        // 设置亮度及频闪
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        flashSeekBar.setOnSeekBarChangeListener(this);

        // The car picture is restored from the saved "carType" preference, defaulting to 1. This
        // does not update Carkey, which stays 0 until a car is chosen in this session.
        setCarImageViewBg((int) SharedPreferencesUtil.getData(this, "carType", 1));


        // Both OpenView callbacks re-fetch the device through GetBluetoothUtil and send road 5 on
        // or off; the Handler argument is not used. Nothing is sent when no device is returned.
        openView.setOpenOnclickListen(new OpenView.OpenOnclickListen() {
            @Override
            public void onOnClick(Handler handler) {
                lightDevice=GetBluetoothUtil.getDevice(MainActivity.this);
                if (lightDevice!=null){
                    lightDevice.SwitchLight(5,true,null);
                }
            }

            @Override
            public void onOffClick(Handler handler) {
                lightDevice=GetBluetoothUtil.getDevice(MainActivity.this);
                if (lightDevice!=null){
                    lightDevice.SwitchLight(5,false,null);
                }
            }
        });

        // Tapping the warning icon always sends road 5 on and never turns it off.
        warningImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lightDevice=GetBluetoothUtil.getDevice(MainActivity.this);
                if (lightDevice!=null){
                    lightDevice.SwitchLight(5,true,null);
                }
            }
        });
    }

    // 电池详细
    private void showBatteryDialog() {
        // Each dialog in these helpers is built on first use and kept, so later calls only show
        // the same instance again.
        if (batteryDialog == null) {
            batteryDialog = new BatteryDialog(this, R.style.mydialog);
        }
        batteryDialog.show();

    }

    // 帮助界面
    private void showHelpDialog() {
        if (helpDialog == null) {
            helpDialog = new HelpDialog(this, R.style.mydialog);
        }
        helpDialog.show();
    }

    // 显示连接
    private void showConnectDialog() {
        if (connectDialog == null) {
            connectDialog = new ConnectDialog(this, R.style.mydialog);
        }
        connectDialog.show();
    }

    // 显示灯设置
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void showDialog() {
        // The dialog is created once with this activity as its listener, so confirming in it calls
        // OnEnterClick to lay out the roles again.
        if (dialog == null) {
            dialog = new SetLightDialog(this, R.style.mydialog);
            dialog.setOnEnterClickListener(this);
        }
        dialog.show();
        // 设置默认位置
        dialog.setOnEnter(SharedPreferencesUtil.getArray(this, "location",12));
        // On every show, the dialog is refreshed with the saved location array and the car key;
        // Carkey is 0 unless onActivityResult has set it.
        dialog.setCarKey(Carkey);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The saved-device map is rebuilt on every resume, so scanDeviceBack and PwdValidation
        // always match against the current database contents.
        blazerBeanMap = new DeviceDB(getApplicationContext()).queryData();
        // Listeners are registered again on every resume because lightDevice may have been
        // connected while another activity was in front. Without a device, the connection icon is
        // cleared.
        if (lightDevice!=null){
            connectedImageView.setSelected(true);
            lightDevice.setDeviceStatusListener(this);
            lightDevice.setOnVoltageLowListener(this);
        }else {
            connectedImageView.setSelected(false);
        }
        // Restores the highlight for the current road after returning to this screen.
        setRoadsBgStatus();
        isSend=true;
    }

    /**
     * 设置路状态
     */
    private void setRoadsBgStatus() {
        // Clears the highlight on all five role items, then highlights only the one matching
        // currentSeveralRoads. The null checks cover roles that the location layout did not
        // assign.
        if (itemTextView18A!=null){
            itemTextView18A.setStatus(false);
        }
        if (itemTextView18B!=null){
            itemTextView18B.setStatus(false);
        }
        if (itemTextView2B!=null){
            itemTextView2B.setStatus(false);
        }
        if (itemTextView2A!=null){
            itemTextView2A.setStatus(false);
        }
        if (itemTextViewSp!=null){
            itemTextViewSp.setStatus(false);
        }
        // Road numbers map to roles as 1→18A, 2→18B, 3→2B, 4→2A and 5→warning. This matches
        // openRegulate, where select mode 3 sets road 4 and mode 4 sets road 3.
        if (currentSeveralRoads==1){
             if (itemTextView18A!=null){
                 itemTextView18A.setStatus(true);
             }
        }else if (currentSeveralRoads==3){
            if (itemTextView2B!=null) {
                itemTextView2B.setStatus(true);
            }
        }else if (currentSeveralRoads==4){
            if (itemTextView2A!=null){
                itemTextView2A.setStatus(true);
            }
        }else if (currentSeveralRoads==2){
              if (itemTextView18B!=null){
                  itemTextView18B.setStatus(true);
              }
        }else if (currentSeveralRoads==5){
             if (itemTextViewSp!=null){
                 itemTextViewSp.setStatus(true);
             }
        }
    }

    @Override
    public void scanDeviceBack(BluetoothDevice device) {
        // Connects only to the first scanned device whose address is in the saved map. isConnect
        // blocks further connect calls until disConnectedBack clears it, so other saved devices
        // found meanwhile are ignored.
        if (blazerBeanMap.size() > 0) {
            DeviceInfo blazerBean = blazerBeanMap.get(device.getAddress());
            if (blazerBean != null) {
                if (!isConnect){
                    bleManager.connectDevice(device.getAddress());
                    isConnect=true;
                }
            }
        }
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {
        // All twelve position labels go through openRegulate, which works out the road from the
        // label's select mode rather than from its view id.
        switch (v.getId()) {
            case R.id.light_setting_layout:
                showDialog();
                break;
            case R.id.front_right_text:
                openRegulate((ItemTextView) v);
                break;
            case R.id.front_centre_text:
                openRegulate((ItemTextView)  v);
                break;
            case R.id.front_left_text:
                openRegulate((ItemTextView) v);
                break;
            case R.id.front_right_seat_text:
                openRegulate((ItemTextView)  v);
                break;
            case R.id.front_left_seat_text:
                openRegulate((ItemTextView)  v);
                break;
            case R.id.centre_right_seat_text:
                openRegulate((ItemTextView)  v);
                break;
            case R.id.centre_left_seat_text:
                openRegulate((ItemTextView)  v);
                break;
            case R.id.after_right_seat_text:
                openRegulate((ItemTextView) v);
                break;
            case R.id.after_centre_seat_text:
                openRegulate((ItemTextView)  v);
                break;
            case R.id.after_left_seat_text:
                openRegulate((ItemTextView)  v);
                break;
            case R.id.after_right_text:
                openRegulate((ItemTextView) v);
                break;
            case R.id.after_left_text:
                openRegulate((ItemTextView)  v);
                break;
            case R.id.image_open:

                // The master switch state decides whether the toggle reaches the device. With
                // lights off, only the local map, the item view and the saved preference change,
                // and IsOpenAllLight replays that stored state when the master switch is turned
                // back on.
                boolean isOpen=offImageView.isSelected();

                // Needs both a current road item and a device. OnEnterClick resets the current
                // item to null, so the toggle does nothing until a label is tapped or a status
                // report sets one.
                if (currentItemTextView!=null&&lightDevice!=null) {
                    if (imageOpen.isSelected()) {
                        imageOpen.setSelected(false);
                        currentItemTextView.setOpen(false);
                        currentSeveralRoadsMap.put(currentSeveralRoads,false);
                        // The warning item has no channel of its own on the device: road 5 is sent
                        // as channel 3, the same channel as the 2B item.
                        if (currentSeveralRoads==5){
                            if (isOpen){
                                lightDevice.SwitchLight(3, false, null);
                            }
                        }else{
                            if (isOpen){
                                lightDevice.SwitchLight(currentSeveralRoads, false, null);
                            }
                        }

                        if (currentSeveralRoads==3&&itemTextViewSp!=null){
                            warningImage.setSelected(false);
                        }else if (currentSeveralRoads==5&&itemTextViewSp!=null){
                            warningImage.setSelected(false);
                        }

                        if (currentItemTextView == itemTextViewSp) {
                            if (itemTextViewSp!=null){
                                itemTextViewSp.setOpen(true);
                            }
                        }

                        // These saved per-road states are read back by SysDeviceData when a report
                        // shows every channel off. The final else covers every road above 3.
                        if (currentSeveralRoads==1){
                            SharedPreferencesUtil.save18A(getApplicationContext(),0);
                        }else if (currentSeveralRoads==2){
                            SharedPreferencesUtil.save18B(getApplicationContext(),0);
                        }else if (currentSeveralRoads==3){
                            SharedPreferencesUtil.save2B(getApplicationContext(),0);
                        }else {
                            SharedPreferencesUtil.save2A(getApplicationContext(),0);
                        }

                    } else {

                        // Turning on mirrors the off branch: update the toggle and item view, send
                        // only when the master switch is on, then record true in the map and
                        // preferences.
                        imageOpen.setSelected(true);
                        currentItemTextView.setOpen(true);
                        if (currentSeveralRoads == 5) {
                            if (isOpen){
                                lightDevice.SwitchLight(3, true, null);
                            }
                        }
                        else{
                            if (isOpen){
                                lightDevice.SwitchLight(currentSeveralRoads, true, null);
                            }
                        }

                        currentSeveralRoadsMap.put(currentSeveralRoads,true);

                        // The warning icon is only lit for roads 3 and 5, and only when a warning
                        // item has been assigned.
                        if (currentSeveralRoads==3&&itemTextViewSp!=null){
                            warningImage.setSelected(true);
                        }else if (currentSeveralRoads==5&&itemTextViewSp!=null){
                            warningImage.setSelected(true);
                        }

                        if (currentSeveralRoads==1){
                            SharedPreferencesUtil.save18A(getApplicationContext(),1);
                        }else if (currentSeveralRoads==2){
                            SharedPreferencesUtil.save18B(getApplicationContext(),1);
                        }else if (currentSeveralRoads==3){
                            SharedPreferencesUtil.save2B(getApplicationContext(),1);
                        }else {
                            SharedPreferencesUtil.save2A(getApplicationContext(),1);
                        }

                    }
                }
                break;
            case R.id.help_image:
                showHelpDialog();
                break;
            case R.id.connected_image_view:
                startActivity(new Intent(MainActivity.this,ConnectActivity.class));
                break;
            case R.id.switch_car_image:
                startActivityForResult(new Intent(this, CarSelectedActivity.class), REQUESTCODEINT);
                break;
            case R.id.off_image_view:
                // Flips the master switch: the requested state is the opposite of the icon's
                // current selection.
                IsOpenAllLight(!offImageView.isSelected());
                break;
            default:
                break;
        }
    }


    /**
     * 打开当前点击项对应的路
     * @param itemTextView
     */
    private void openRegulate(ItemTextView itemTextView) {
        // The item's select mode picks the road: modes 1 and 2 map to roads 1 and 2, mode 3 to
        // road 4, mode 4 to road 3, and mode 5 to the warning road 5. Only mode 3 shows the
        // brightness and flash panel, and mode 5 swaps the toggle for the warning icon. The toggle
        // icon is loaded from the stored road state, except in mode 5, which uses the item's own
        // open state.
        switch (itemTextView.getSelectMode()){
            case ItemTextView.MODE18A:
                regulateLayout.setVisibility(View.GONE);
                warningImage.setVisibility(View.GONE);
                switchView.setVisibility(View.VISIBLE);
                currentItemTextView=itemTextView;
                if (currentSeveralRoadsMap.get(1)){
                    imageOpen.setSelected(true);
                }else {
                    imageOpen.setSelected(false);
                }
                setVisibleItemTextViewStatus(itemTextView);
                currentSeveralRoads=1;
                break;
            case ItemTextView.MODE18B:
                regulateLayout.setVisibility(View.GONE);
                warningImage.setVisibility(View.GONE);
                switchView.setVisibility(View.VISIBLE);
                currentItemTextView=itemTextView;
                if (currentSeveralRoadsMap.get(2)){
                    imageOpen.setSelected(true);
                }else {
                    imageOpen.setSelected(false);
                }
                setVisibleItemTextViewStatus(itemTextView);
                currentSeveralRoads=2;
                break;
            case ItemTextView.MODE2A:
                regulateLayout.setVisibility(View.VISIBLE);
                warningImage.setVisibility(View.GONE);
                switchView.setVisibility(View.VISIBLE);
                currentItemTextView=itemTextView;
                if (currentSeveralRoadsMap.get(4)){
                    imageOpen.setSelected(true);
                }else {
                    imageOpen.setSelected(false);
                }
                setVisibleItemTextViewStatus(itemTextView);
                currentSeveralRoads=4;
                break;
            case ItemTextView.MODE2B:

                regulateLayout.setVisibility(View.GONE);
                warningImage.setVisibility(View.GONE);
                switchView.setVisibility(View.VISIBLE);
                currentItemTextView=itemTextView;
                if (currentSeveralRoadsMap.get(3)){
                    imageOpen.setSelected(true);
                }else {
                    imageOpen.setSelected(false);
                }
                setVisibleItemTextViewStatus(itemTextView);
                currentSeveralRoads=3;
                break;
            case ItemTextView.MODESP:
                regulateLayout.setVisibility(View.GONE);
                warningImage.setVisibility(View.VISIBLE);
                switchView.setVisibility(View.GONE);
                currentItemTextView=itemTextView;
                imageOpen.setSelected(itemTextView.isOpen());
                setVisibleItemTextViewStatus(itemTextView);
                currentSeveralRoads=5;
                break;
        }

        itemTextView.setSelected(true);
    }

    /**
     *  开关所有灯
     * @param open
     */
    private void IsOpenAllLight(boolean open) {
        // Does nothing, not even updating the icon, when there is no device. Turning off sends one
        // close-all command. Turning on replays each assigned role's remembered state: road 1 at
        // once, road 4 after 50 ms, road 3 after 100 ms and road 2 after 150 ms, so the commands
        // go out one at a time. Road 5 is not replayed.
        if (lightDevice!=null) {
            offImageView.setSelected(open);
            if (!open) {
                if (lightDevice!=null){
                    lightDevice.setAllClose(null);
                }

            } else {
                if (itemTextView18A!=null){
                    lightDevice.SwitchLight(1, currentSeveralRoadsMap.get(1), null);
                }
                if (itemTextView2A!=null){
                  // The delayed runnables read lightDevice and the map when they run, not when
                  // they are posted, so changes made in between take effect.
                  new Handler().postDelayed(new Runnable() {
                      @Override
                      public void run() {
                          lightDevice.SwitchLight(4,currentSeveralRoadsMap.get(4),null);
                      }
                  },50);
                }
                if (itemTextView2B!=null){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lightDevice.SwitchLight(3,currentSeveralRoadsMap.get(3),null);
                        }
                    },100);

                }
                if (itemTextView18B!=null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lightDevice.SwitchLight(2, currentSeveralRoadsMap.get(2), null);
                        }
                    }, 150);
                }
            }
        }
    }

    /**
     * 判断当前点击的item进行相应的view处理
     * @param itemTextView
     */
    public void setVisibleItemTextViewStatus(ItemTextView  itemTextView){

        // Clears the highlight on every assigned role item, then highlights only the given item.
        if (itemTextView18A!=null){
            itemTextView18A.setStatus(false);
        }
        if (itemTextView18B!=null){
            itemTextView18B.setStatus(false);
        }
        if (itemTextView2A!=null){
            itemTextView2A.setStatus(false);
        }
        if (itemTextView2B!=null){
            itemTextView2B.setStatus(false);
        }

        if (itemTextViewSp!=null){
            itemTextViewSp.setStatus(false);
        }

        itemTextView.setStatus(true);
    }


    @Override
    public void OnEnterClick(int[] location) {
        // location must hold at least 12 entries, one per position label, in a fixed order from
        // front right to rear left. Each value from 0 to 5 sets that label's role; any other value
        // leaves the label unchanged.
        setIsVisibility(location[0], frontRightTv);
        setIsVisibility(location[1], frontCentreTv);
        setIsVisibility(location[2], frontLeftTv);
        setIsVisibility(location[3], frontRightSeatTv);
        setIsVisibility(location[4], frontLeftSeatTv);
        setIsVisibility(location[5], centreRightSeatTv);
        setIsVisibility(location[6], centreLeftSeatTv);
        setIsVisibility(location[7], afterRightSeatTv);
        setIsVisibility(location[8], afterCentreSeatTv);
        setIsVisibility(location[9], afterLeftSeatTv);
        setIsVisibility(location[10], afterRightTv);
        setIsVisibility(location[11], afterLeftTv);
        // Clearing the current item makes the toggle inert until a label is tapped or
        // SysDeviceData falls back to the 18A item.
        currentItemTextView=null;
    }

    /**
     * 设置路类型
     * @param number
     * @param itemTextView
     */
    private void setIsVisibility(int number, ItemTextView itemTextView) {
        // Value 0 hides the label, resets its mode, styling and open state, and releases the role
        // field only if this label held it. Values 1..5 give the label that role and point the
        // role field at it. If the label already holds the role, nothing is redone, so its open
        // and selected state survive repeated calls. A label that loses its role to another label
        // is not reset by this call.
        switch (number) {
            case ItemTextView.NOTSELECT:
                itemTextView.setVisibility(View.INVISIBLE);
                itemTextView.setBackground(getResources().getDrawable(R.drawable.image_blue_bg));
                itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dp_11));
                itemTextView.setSelectMode(ItemTextView.NOTSELECT);
                itemTextView.setSelected(false);
                if (itemTextView==itemTextView18A){
                    itemTextView18A=null;
                }else if (itemTextView==itemTextView18B){
                    itemTextView18B=null;
                }else if (itemTextView==itemTextView2A){
                    itemTextView2A=null;
                }else if (itemTextView==itemTextView2B){
                    itemTextView2B=null;
                }else if (itemTextView==itemTextViewSp){
                    itemTextViewSp=null;
                }
                itemTextView.setOpen(false);
                break;
            case ItemTextView.MODE18A:
                if (itemTextView18A!=itemTextView){
                    itemTextView.setVisibility(View.VISIBLE);
                    itemTextView.setSelectMode(ItemTextView.MODE18A);//设置路 1
                    itemTextView.setBackground(getResources().getDrawable(R.drawable.image_blue_bg));
                    itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dp_11));
                    itemTextView.setSelected(false);
                    itemTextView.setOpen(false);
                    itemTextView18A=itemTextView;
                }
                break;
            case ItemTextView.MODE18B:
                if (itemTextView18B!=itemTextView) {
                    itemTextView.setVisibility(View.VISIBLE);
                    itemTextView.setSelectMode(ItemTextView.MODE18B);//设置路 2
                    itemTextView.setBackground(getResources().getDrawable(R.drawable.image_blue_bg));
                    itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dp_11));
                    itemTextView.setSelected(false);
                    itemTextView.setOpen(false);
                    itemTextView18B=itemTextView;
                }
                break;
            case ItemTextView.MODE2A:
                if (itemTextView2A!=itemTextView) {
                    itemTextView.setVisibility(View.VISIBLE);
                    itemTextView.setSelectMode(ItemTextView.MODE2A);//设置路 3
                    itemTextView.setBackground(getResources().getDrawable(R.drawable.image_blue_bg));
                    itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dp_11));
                    itemTextView.setSelected(false);
                    itemTextView.setOpen(false);
                    itemTextView2A=itemTextView;
                }
                break;
            case ItemTextView.MODE2B:
                if (itemTextView2B!=itemTextView) {
                    itemTextView.setVisibility(View.VISIBLE);
                    itemTextView.setSelectMode(ItemTextView.MODE2B);//设置路 4
                    itemTextView.setBackground(getResources().getDrawable(R.drawable.image_blue_bg));
                    itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dp_11));
                    itemTextView.setSelected(false);
                    itemTextView.setOpen(false);
                    itemTextView2B=itemTextView;
                }
                break;
            case ItemTextView.MODESP:
                if (itemTextViewSp!=itemTextView){
                    itemTextView.setVisibility(View.VISIBLE);
                    itemTextView.setSelectMode(ItemTextView.MODESP);//警示
                    // The warning role gets its own background and a smaller text size than roads
                    // 1..4.
                    itemTextView.setBackground(getResources().getDrawable(R.drawable.image_blue_bg1));
                    itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dp_9));
                    itemTextView.setSelected(false);
                    itemTextView.setOpen(false);
                    itemTextViewSp=itemTextView;
                }
                break;
        }
    }

    private void setCarImageViewBg(int carKey) {
        // Keys 1..4 choose the car, truck, jeep or ATV artwork; any other key leaves the current
        // background in place.
        switch (carKey){
            case CarSelectedActivity.CARIMAGE:
                carImageView.setBackground(getResources().getDrawable(R.mipmap.select_car_white));
                break;
            case CarSelectedActivity.TRUCKIMAGE:
                carImageView.setBackground(getResources().getDrawable(R.mipmap.select_truck_white));
                break;
            case CarSelectedActivity.JEEPIMAGE:
                carImageView.setBackground(getResources().getDrawable(R.mipmap.select_jeep_white));
                break;
            case CarSelectedActivity.ATVIMAGE:
                carImageView.setBackground(getResources().getDrawable(R.mipmap.select_atv_white));
                break;
        }
    }
    /**
     * Car key passed to SetLightDialog; it is 0 until CarSelectedActivity returns a result.
     */
    private int Carkey=0;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQUESTCODEINT) {
            // A missing extra falls back to 1. The key is both shown and saved as "carType", so
            // the next onCreate restores the picture.
            Carkey = data.getIntExtra("Carkey", 1);
            setCarImageViewBg(Carkey);
            SharedPreferencesUtil.saveData(MainActivity.this, "carType", Carkey);

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void connectedSuccessBack(LightDevice device) {
        LogUtils.error("MainActivity：连接成功");
        lightDevice = device;
        // The password check waits 1200 ms after connecting. The status and low-voltage listeners
        // are registered immediately below, so reports arriving before validation are still
        // handled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PwdValidation();
            }
        }, 1200);

        lightDevice.setOnVoltageLowListener(this);
        lightDevice.setDeviceStatusListener(this);
    }


    /***
     * 密码验证
     */
    private void PwdValidation() {
        // When the device, its GATT handle or the saved map is absent, the password dialog and an
        // error toast are shown. With no device, the method then reaches the final else and
        // removes all connected devices.
        if (blazerBeanMap == null || lightDevice == null || lightDevice.getBluetoothGatt() == null || lightDevice.getBluetoothGatt().getDevice() == null) {
            if (passwordDialog == null) {
                passwordDialog = new PasswordDialog(MainActivity.this, R.style.mydialog);
            }
            passwordDialog.show();
            CustomToast.showToast(getApplicationContext(), "The password is incorrect", 3000);
        }

        if (lightDevice != null && lightDevice.getBluetoothGatt() != null && lightDevice.getBluetoothGatt().getDevice() != null) {

            if (blazerBeanMap==null)return;

            // The saved password is found by the device address; an address not in the saved map
            // ends the check without any message.
            DeviceInfo blazerBean = blazerBeanMap.get(lightDevice.getBluetoothGatt().getDevice().getAddress());
            if (blazerBean==null)return;
            lightDevice.PwdValidation(blazerBean.getPassword(), new AnalyticDataInterface.ReturnDataInterface() {
                @Override
                public void returnValue(Object result) {


                    // Only a true result marks the connection good and triggers the status query;
                    // a false result reopens the password dialog. The result is cast to Boolean,
                    // so the callback must deliver one.
                    if ((Boolean) result) {
                        connectedImageView.setSelected(true);
                        CustomToast.showToast(getApplicationContext(), "Connection Successful", 3000);
                        StatusQuery();
                    } else {
                        if (passwordDialog == null) {
                            passwordDialog = new PasswordDialog(MainActivity.this, R.style.mydialog);
                        }
                        passwordDialog.show();
                        CustomToast.showToast(getApplicationContext(), "The password is incorrect", 3000);
                    }

                }

                @Override
                public void receiveComplete() {

                }

            });

        } else {
            DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
        }
    }
    /**
     * 状态查询
     */
    private void StatusQuery() {
        // Requests a status report from the device. Both callback bodies are empty; the views are
        // updated from deviceStatus reports instead.
        if (lightDevice == null) return;
        lightDevice.StatusQuery(new AnalyticDataInterface.ReturnDataInterface() {
            @Override
            public void returnValue(Object result) {

            }

            @Override
            public void receiveComplete() {

            }
        });
    }

    @Override
    public void disConnectedBack() {
        // Clears the connected icon and isConnect, so the next scan result for a saved device can
        // trigger a new connection.
        connectedImageView.setSelected(false);
        CustomToast.showToast(MainActivity.this, "Connection failed", 1000);
        isConnect=false;
    }

    private void SysDeviceData(DeviceStatus status) {
        // flag is read from lightDevice.deviceStatus, while the channel, brightness and timing
        // values come from the status argument. Channel k maps onto roles as 1→18A, 2→18B, 3→2B
        // and the warning item, and 4→2A.
        if (lightDevice==null||lightDevice.deviceStatus==null)return;
        String flag=lightDevice.deviceStatus.getFlag();

        // Falls back to the 18A item, which may be null, so the toggle has a target after a
        // report.
        if (currentItemTextView==null){
             currentItemTextView=itemTextView18A;
        }
        connectedImageView.setSelected(true);

        // After the four channel checks, isCloseAll is true exactly when at least one channel is
        // on, because channel 1 sets it either way and channels 2..4 can only set it to true. For
        // example, channels 0,0,1,0 give false after channel 1 and true after channel 3.
        boolean isCloseAll=true;

        if (status.getChannel1()==1){
            if (itemTextView18A!=null) {
                itemTextView18A.setOpen(true);
            }
            isCloseAll=true;
        }else {
            if (itemTextView18A!=null) {
                itemTextView18A.setOpen(false);
            }
            isCloseAll=false;
        }

        if (status.getChannel2()==1){
            if (itemTextView18B!=null) {
                itemTextView18B.setOpen(true);
            }
            isCloseAll=true;
        }else {
            if (itemTextView18B!=null) {
                itemTextView18B.setOpen(false);
            }
        }

        if (status.getChannel3()==1){
            if (itemTextView2B!=null) {
                itemTextView2B.setOpen(true);
            }
            if (itemTextViewSp!=null) {
                itemTextViewSp.setOpen(true);
            }
            isCloseAll=true;
        }else {
            if (itemTextView2B!=null) {
                itemTextView2B.setOpen(false);
            }
            if (itemTextViewSp!=null) {
                itemTextViewSp.setOpen(false);
            }
        }

        if (status.getChannel4()==1){
            if (itemTextView2A!=null) {
                itemTextView2A.setOpen(true);
            }
            isCloseAll=true;
        }else {
            if (itemTextView2A!=null) {
                itemTextView2A.setOpen(false);
            }
        }

        if (flag!=null){
            // For this flag, a report with any channel on is taken as it stands: the master switch
            // is turned on, and the map and saved preferences are copied from the channels. When
            // every channel is off, the map is rebuilt from the preferences instead, so the
            // remembered per-road choices survive for the master switch to replay; the master icon
            // is left as it was.
            if (flag.equalsIgnoreCase("BBF9")){
                if (isCloseAll){
                    offImageView.setSelected(true);

                    if (status.getChannel1()==1){
                        currentSeveralRoadsMap.put(1,true);
                    }else {
                        currentSeveralRoadsMap.put(1,false);
                    }

                    if (status.getChannel2()==1){
                        currentSeveralRoadsMap.put(2,true);
                    }else {
                        currentSeveralRoadsMap.put(2,false);
                    }

                    if (status.getChannel3()==1){
                        currentSeveralRoadsMap.put(3,true);
                    }else {
                        currentSeveralRoadsMap.put(3,false);
                    }

                    if (status.getChannel4()==1){
                        currentSeveralRoadsMap.put(4,true);
                    }else {
                        currentSeveralRoadsMap.put(4,false);
                    }

                    // Here the toggle icon follows road 1 regardless of which item is current.
                    if (currentSeveralRoadsMap.get(1)){
                        imageOpen.setSelected(true);
                    }else {
                        imageOpen.setSelected(false);
                    }
                    SharedPreferencesUtil.save18A(getApplicationContext(),status.getChannel1());
                    SharedPreferencesUtil.save18B(getApplicationContext(),status.getChannel2());
                    SharedPreferencesUtil.save2B(getApplicationContext(),status.getChannel3());
                    SharedPreferencesUtil.save2A(getApplicationContext(),status.getChannel4());
                }else {

                    int saved2A=SharedPreferencesUtil.get2A(getApplicationContext());
                    int saved2B=SharedPreferencesUtil.get2B(getApplicationContext());
                    int saved18A=SharedPreferencesUtil.get18A(getApplicationContext());
                    int saved18B=SharedPreferencesUtil.get18B(getApplicationContext());

                    if (saved2A==1){
                        currentSeveralRoadsMap.put(4,true);
                    }else {
                        currentSeveralRoadsMap.put(4,false);
                    }

                    if (saved2B==1){
                        currentSeveralRoadsMap.put(3,true);
                    }else {
                        currentSeveralRoadsMap.put(3,false);
                    }

                    if (saved18B==1){
                        currentSeveralRoadsMap.put(2,true);
                    }else {
                        currentSeveralRoadsMap.put(2,false);
                    }

                    if (saved18A==1){
                        currentSeveralRoadsMap.put(1,true);
                    }else {
                        currentSeveralRoadsMap.put(1,false);
                    }

                    if (currentSeveralRoadsMap.get(1)){
                        imageOpen.setSelected(true);
                    }else {
                        imageOpen.setSelected(false);
                    }
                }
            }else if (flag.equalsIgnoreCase("BBFA")){
                // Exception code 3 is acted on only while BaseApplication.TIMER_COMPLEMENT is
                // true. The flag is cleared before the views are reset, so repeated reports are
                // ignored. When the flag is already false, the method returns early and skips the
                // seek bar and highlight updates below.
                if (status.getException()==3){
                    if (!BaseApplication.TIMER_COMPLEMENT)return;
                    BaseApplication.TIMER_COMPLEMENT=false;


                    if (offImageView!=null){
                        offImageView.setSelected(false);
                    }
                    if (itemTextView18A!=null){
                        itemTextView18A.setOpen(false);
                    }
                    if (itemTextView18B!=null){
                        itemTextView18B.setOpen(false);
                    }
                    if (itemTextView2A!=null){
                        itemTextView2A.setOpen(false);
                    }
                    if (itemTextView2B!=null){
                        itemTextView2B.setOpen(false);
                    }
                    if (itemTextViewSp!=null){
                        itemTextViewSp.setOpen(false);
                    }

                    isCloseAll=false;
                }
            }
        }

        // -1 means no timing data, and brightness is skipped along with it. The flash bar moves to
        // the first index whose off time equals the reported value. Integer division makes
        // neighbouring indexes share values: indexes 968 through 1000 all give 30, so a report of
        // 30 puts the bar at 968. A value not in the table leaves the bar where it was.
        if (status.getOffTime()!=-1){
            for (int i = 0; i <offTime.length ; i++) {
                if (offTime[i]==status.getOffTime()){
                    flashSeekBar.setProgress(i);
                    break;
                }
            }
            brightnessSeekBar.setProgress(status.getBrightness());
        }
        setRoadsBgStatus();
        // With no channel on, or after the exception reset, every role item is shown closed again,
        // overriding the per-channel updates made above.
        if (!isCloseAll){
            if (itemTextViewSp!=null){
                itemTextViewSp.setOpen(false);
            }
            if (itemTextView18A!=null){
                itemTextView18A.setOpen(false);
            }
            if (itemTextView2B!=null){
                itemTextView2B.setOpen(false);
            }
            if (itemTextView2A!=null){
                itemTextView2A.setOpen(false);
            }
            if (itemTextView18B!=null){
                itemTextView18B.setOpen(false);
            }
        }
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Commands go out only when the finger is lifted, not on every progress change, and use
        // the current road number as it stands, so road 5 is sent as 5 here, unlike the toggle.
        // Flash sends the table's on and off halves for the bar position; brightness sends the raw
        // progress.
        if (lightDevice==null)return;
       switch (seekBar.getId()){
           case R.id.flash_seekbar:
               lightDevice.FlashingFrequency(currentSeveralRoads,brightTime[seekBar.getProgress()],offTime[seekBar.getProgress()],null);
               break;
           case R.id.brightness_seekbar:
               lightDevice.AdjustBrightness(currentSeveralRoads,seekBar.getProgress(),null);
               break;
       }
    }

    /**
     * Handles the settings and battery icons through CustClickListener's onViewClick, separately
     * from the main onClick.
     */
    private CustClickListener clickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View view) {
            switch (view.getId()) {
                case R.id.setting_image_view:
                      startActivity(new Intent(MainActivity.this,SettingActivity.class));
                    break;
                case R.id.voltage_image_view:
                    showBatteryDialog();
                    break;
            }
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, not only Back, calls the superclass and then opens the exit dialog; returning
        // false reports the event as not consumed.
        super.onKeyDown(keyCode, event);
        deviceDisconnectDialog();
        return false;
    }

    public void deviceDisconnectDialog() {
        // A dialog that is already showing blocks a second one.
        if ((exitDialog != null && exitDialog.isShowing())) {
            return;
        }

        // A fresh layout is inflated on each call and set on the reused dialog, so the buttons
        // wired below belong to the view that is now shown.
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.close_app_dialog, null);
        RelativeLayout layout = v.findViewById(R.id.dialog_view);

        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.loading_dialog);
        }

        exitDialog.setCancelable(false);// 不可以用“返回键”取消
        // Touching outside still closes the dialog even though Back cannot.
        exitDialog.setCanceledOnTouchOutside(true);
        exitDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        exitDialog.show();
        Button cancelBt = v.findViewById(R.id.cancelBt);
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        Button sureBt = v.findViewById(R.id.sureBt);
        sureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming finishes the activity, then kills this process through
                // Process.killProcess and also calls System.exit.
                exitDialog.dismiss();
                finish();
                Process.killProcess(Process.myPid());
                System.exit(0);
            }
        });
    }

    @Override
    public void deviceStatus(DeviceStatus status) {
        // Every report from the device listener goes straight to SysDeviceData.
        SysDeviceData(status);
    }

    @Override
    public void onVoltageLow() {
        super.onVoltageLow();
         // The battery icon's selected state marks low voltage; onVoltageNormal clears it.
         voltageImageView.setSelected(true);
    }

    @Override
    public void onVoltageNormal() {
        super.onVoltageNormal();
         voltageImageView.setSelected(false);
    }
}
