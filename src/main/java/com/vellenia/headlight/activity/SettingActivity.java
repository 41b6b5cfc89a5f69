/*
 * Shows and edits a connected light's settings: the shutdown timer, the low-voltage alert level,
 * the display name and the password. On creation it looks up its views, registers itself as the
 * click handler and as the device's status listener, and fills the name and voltage labels from
 * the device and the stored device records. Each click opens one of four dialogs, built once and
 * reused, and confirmed values come back through onConfirmClick, which updates the fields and
 * labels. The timer label is refreshed in onResume and by incoming device status reports, except
 * during a short quiet period after the user sets a timer.
 */
package com.vellenia.headlight.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellenia.headlight.R;
import com.vellenia.headlight.db.DeviceDB;
import com.vellenia.headlight.device.LightDevice;
import com.vellenia.headlight.entity.DeviceInfo;
import com.vellenia.headlight.entity.DeviceStatus;
import com.vellenia.headlight.utils.GetBluetoothUtil;
import com.vellenia.headlight.view.DialogConfirmOnClickListener;
import com.vellenia.headlight.view.PasswordDialog;
import com.vellenia.headlight.view.SetNameDialog;
import com.vellenia.headlight.view.SetTimeDialog;
import com.vellenia.headlight.view.SetVoltageDialog;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * 設置頁面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,
		DialogConfirmOnClickListener, LightDevice.DeviceStatusListener {
	private SetTimeDialog setTimeDialog;
	private SetNameDialog setNameDialog;
	private SetVoltageDialog setVoltageDialog;

	private TextView timingShutdownText;
	private RelativeLayout setTimeLayout;

	private RelativeLayout setNameLayout;
	private RelativeLayout setVoltageLayout;
	private TextView deviceNameText;
	private TextView lowVoltageText;
	private String deviceName="BLAZER LINK II";
	private TextView leftText;
	/**
	 * Low-voltage alert level in tenths of a volt, so 105 is shown as 10.5 V.
	 */
	private int voltage = 105;
	/**
	 * Timer hours and minutes, kept in step with the timer label and given to the time dialog when
	 * it is first built.
	 */
	private int hour = 0;
	private int minute = 0;
	private PasswordDialog passwordDialog;
	private RelativeLayout pwdResetLayout;  //修改密碼佈局


	
	/**
	 * Message 1 ends the quiet period started by a timer confirmation, so deviceStatus may update
	 * the timer label again.
	 */
	private Handler handler = new Handler(){
		
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 1) {
				isOk = true;
			}
		};
		
	};
	
	/**
	 * False while a newly chosen timer must not be overwritten by device status reports.
	 */
	boolean isOk = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		init();
		initView();
		activityUtil.addActivity(this);
		getDeviceName();  // 裝置名
	}
	
	/**
	 *
	 *  註釋：被連接設備
	 */
	private void getDeviceName(){
		// Runs only when a device is connected; the saved name stored under its MAC address is
		// used, otherwise the default name is shown.
		LightDevice device = GetBluetoothUtil.getDevice(this);
		if(device!=null) {
			DeviceDB deviceDB = new DeviceDB(getApplicationContext());
			Map<String, DeviceInfo> deviceMap = deviceDB.queryData();
			DeviceInfo info=deviceMap.get(device.mMac);
			
			if(deviceMap != null){
				if(info!=null&&info.getName()!= null){
					deviceName=info.getName();
				}else{
					deviceName="BLAZER LINK II";
				}
			}else{
				deviceName="BLAZER LINK II";
			}
			deviceNameText.setText(deviceName);
		}
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		leftText = findViewById(R.id.left_text);
		setTimeLayout = findViewById(R.id.setting_time_layout);
		setNameLayout = findViewById(R.id.setting_name_layout);
		setVoltageLayout = findViewById(R.id.setting_voltage_layout);
		pwdResetLayout = findViewById(R.id.pwd_reset_layout);
		lowVoltageText = findViewById(R.id.low_voltage_text);
		timingShutdownText = findViewById(R.id.timing_shutdown_text);
		deviceNameText = findViewById(R.id.device_name_text);
	}

	/**
	 * 界面初始化
	 */
	private void initView() {
		leftText.setOnClickListener(this);
		setTimeLayout.setOnClickListener(this);
		setNameLayout.setOnClickListener(this);
		setVoltageLayout.setOnClickListener(this);
		pwdResetLayout.setOnClickListener(this);

		LightDevice device = GetBluetoothUtil.getDevice(this);
		if (device == null) {
		} else {
			// Registers for status reports so that deviceStatus can refresh the timer label.
			device.setDeviceStatusListener(this);
			// Until the device has a status report, the voltage label keeps the text from its
			// layout.
			if (device.deviceStatus == null) {
				return;
			}
			DecimalFormat df = new DecimalFormat("#.0");
			// getLowVol is in tenths of a volt: 105 / 10.0 is formatted as 10.5.
			lowVoltageText.setText("Low Voltage Alert (" + df.format((device.deviceStatus.getLowVol() / 10.0)) + "V)");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.pwd_reset_layout:
				showPasswordDialog();
				break;
			case R.id.left_text:
				// 返回到主界面
				finish();
				break;
			case R.id.setting_time_layout:
				// 设置关机时间
				showTimeDialog();
				break;
			case R.id.setting_name_layout:
				// 设置名字
				showNameDialog();
				break;
			case R.id.setting_voltage_layout:
				// 低压报警提示
				showVoltageDialog();
				break;
			default:
				break;
		}
	}

	/**
	 * 设置关机时间
	 */
	private void showTimeDialog() {
		// Built once; the hour and minute are set only here at creation, and onResume and
		// deviceStatus keep them current afterwards.
		if (setTimeDialog == null) {
			setTimeDialog = new SetTimeDialog(SettingActivity.this, R.style.mydialog);
			setTimeDialog.setDialogConfirmOnClickListener(this);
			setTimeDialog.setHour(hour);
			setTimeDialog.setMinute(minute);
		}
		setTimeDialog.show();

	}

	/**
	 * 设置名字
	 */
	private void showNameDialog() {
		if (setNameDialog == null) {
			setNameDialog = new SetNameDialog(SettingActivity.this, R.style.mydialog);
			setNameDialog.setDialogConfirmOnClickListener(this);
			// The current name is passed in only when the dialog is first created.
			setNameDialog.setName(deviceName);
		}
		setNameDialog.show();
	}

	/**
	 * 设置低压报警电压
	 */
	private void showVoltageDialog() {
		if (setVoltageDialog == null) {
			setVoltageDialog = new SetVoltageDialog(SettingActivity.this, R.style.mydialog);
			setVoltageDialog.setDialogConfirmOnClickListener(this);
		}
		// A missing device or a zero level falls back to 105, that is 10.5 V; the dialog value is
		// set again on every open.
		if (lightDevice == null || lightDevice.deviceStatus.getLowVol() == 0) {
			voltage = 105;
		} else {
			voltage = lightDevice.deviceStatus.getLowVol();
		}
		setVoltageDialog.setVoltage(voltage);
		setVoltageDialog.show();
	}

	/**
	 * 修改密码
	 */
	private void showPasswordDialog(){
		if (passwordDialog == null){
			passwordDialog = new PasswordDialog(SettingActivity.this, R.style.mydialog);
			// Switches the reused password dialog into change-password mode.
			passwordDialog.isChangePassword = true;
		}
		passwordDialog.show();
		passwordDialog.titleText.setText("Change password");
		passwordDialog.hintText.setText("Please enter new password");
	}


	@Override
	protected void onResume() {
		super.onResume();
		// With no light connected there is no timer to show.
		if (lightDevice == null) {
			return;
		}
		int time =	lightDevice.deviceStatus.getTimerTime();
		
		// Times above 2880 minutes (two days) are shown as no timer, 00:00.
		if (time > 24 * 60 * 2) {
			if (timingShutdownText != null) {
				timingShutdownText.setText("Timer ( 00:00)");
			}
			if (null != setTimeDialog) {
				setTimeDialog.setHour(0);
				setTimeDialog.setMinute(0);
			}
			
		} else {
			// Fetches the current device again before checking whether its timer is running.
			lightDevice = GetBluetoothUtil.getDevice(this);
			if (lightDevice.isTimerWork) {
				// Minutes are split into zero-padded hours and minutes, so 125 becomes 02:05.
				hour = time / 60;
				minute = time % 60;
				String hourStr;
				String minuteStr;
				if (hour < 10) {
					hourStr = "0" + hour;
				} else {
					hourStr = "" + hour;
				}
				if (minute < 10) {
					minuteStr = "0" + minute;
				} else {
					minuteStr = "" + minute;
				}
				if (timingShutdownText != null) {
					timingShutdownText.setText("Timer (" + hourStr + ":" + minuteStr + ")");
				}
				if (null != setTimeDialog) {
					setTimeDialog.setHour(hour);
					setTimeDialog.setMinute(minute);
				}
				
				
			} else {
				if (timingShutdownText != null) {
					timingShutdownText.setText("Timer ( 00:00)");
				}
				if (null != setTimeDialog) {
					setTimeDialog.setHour(0);
					setTimeDialog.setMinute(0);
				}
			}
			
		}
	}
	@Override
	public void onConfirmClick(int requestCode) {
		switch (requestCode) {
		
		case SETTING_TIME_DIALOG:
			hour = setTimeDialog.getHour();
			minute = setTimeDialog.getMinute();
			String hourStr;
			String minuteStr;
			if (setTimeDialog.getHour() < 10) {
				hourStr = "0" + setTimeDialog.getHour();
			} else {
				hourStr = "" + setTimeDialog.getHour();
			}
			if (setTimeDialog.getMinute() < 10) {
				minuteStr = "0" + setTimeDialog.getMinute();
			} else {
				minuteStr = "" + setTimeDialog.getMinute();
			}
			
			timingShutdownText
			.setText("Timer (" + hourStr + ":" + minuteStr + ")");
			// Blocks status-driven timer updates for 5.5 seconds; removing any pending message 1
			// first restarts that delay if the user confirms again.
			isOk = false;
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 5500);
			
			break;
		case SETTING_VOLTAGE_DIALOG:
			if (lightDevice == null) {
				return;
			}
			voltage = setVoltageDialog.getVoltage();
			// Stores the level on the device status in tenths of a volt, so 105 is labelled 10.5V.
			lightDevice.deviceStatus.setLowVol(voltage);
			lowVoltageText.setText("Low Voltage Alarm (" + (voltage / 10.0f)
					+ "V)");
			break;
		case SETTING_NAME_DIALOG:
			deviceName = setNameDialog.getName();
			// An empty entry keeps the saved name, as the dialog does.
			if (!deviceName.equals("")) {
				deviceNameText.setText(deviceName);
			}
			break;
		}
	}

	@Override
	public void connectedSuccessBack(LightDevice device) {

	}

	@Override
	public void deviceStatus(DeviceStatus deviceStatus) {
		if(isOk){
			// BBF9 reports carry the remaining timer minutes, and BBF8 reports with zero remaining
			// time clear the timer.
			if (deviceStatus.getFlag().equalsIgnoreCase("BBF9")) {
				int remainingTime = deviceStatus.getTimerTime();
				if (remainingTime > 24 * 60 * 2 ) {
					if (timingShutdownText != null) {
						timingShutdownText.setText("Timer ( 00:00)");
					}
					if (null != setTimeDialog) {
						setTimeDialog.setHour(0);
						setTimeDialog.setMinute(0);
					}
				}else{
					hour = remainingTime / 60;
					minute = remainingTime % 60;
					String hourStr;
					String minuteStr;
					if (hour < 10) {
						hourStr = "0" + hour;
					} else {
						hourStr = "" + hour;
					}
					if (minute < 10) {
						minuteStr = "0" + minute;
					} else {
						minuteStr = "" + minute;
					}
					if (timingShutdownText != null) {
						timingShutdownText.setText("Timer (" + hourStr + ":" + minuteStr + ")");
					}
					if (null != setTimeDialog) {
						setTimeDialog.setHour(hour);
						setTimeDialog.setMinute(minute);
					}
				}
			} else if (deviceStatus.getFlag().equalsIgnoreCase("BBF8")) {
				if (deviceStatus.getRemainingTime() == 0) {
					timingShutdownText.setText("Timer ( 00:00)");
					// Clears the stored timer time, which onResume reads.
					lightDevice.deviceStatus.setTimerTime(0);							
				}
			}
		}
		
	}

	@Override
	public void disConnectedBack() {

	}




}
