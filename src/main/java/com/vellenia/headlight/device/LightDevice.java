/*
 * Drives one Bluetooth LE light. Each command method packs its arguments into a hex frame with
 * SendData and passes it to BaseDevice.sendCommand together with a parser for the reply.
 * analysisData decodes the frames the light pushes: status frames ("BBF9"), timer frames ("BBF8")
 * and voltage or alarm frames ("BBFA") all update the one shared DeviceStatus, which is then
 * handed to DeviceStatusListener. The static isTimer flag in BaseApplication is shared by
 * SetTiming, setDeviceStatus, SwitchLight and setAllClose. Low-voltage alarms are held back by
 * isWait, which handler resets one minute later.
 */
package com.vellenia.headlight.device;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;

import com.vellenia.blelibrary.base.impl.BaseDevice;
import com.vellenia.blelibrary.base.interfaces.AnalyticDataInterface;
import com.vellenia.blelibrary.utils.StringHexUtils;
import com.vellenia.headlight.application.BaseApplication;
import com.vellenia.headlight.entity.DeviceStatus;

public class LightDevice extends BaseDevice {

    /**
     * A single object updated in place by every decoded frame; listeners receive the same instance
     * each time.
     */
    public DeviceStatus deviceStatus;
    private BluetoothGatt gatt;

    // 合法密码标记位
    public boolean isVerificationFormat = false;

    private Context mContext;
    /**
     * Set true by the first BBF8 frame and never cleared in this class.
     */
    public boolean isTimerWork = false;
    private OnVoltageLowListener onVoltageLowListener;
    private DeviceStatusListener deviceStatusListener;
    /**
     * True while a low-voltage alarm has been raised and further low readings are being held back.
     * It is cleared by handler message 1 after 60 s, by StatusQuery and by every BBF9 frame.
     */
    private boolean isWait = false;
    /**
     * Bound to the Looper of the thread that constructs the device, so construction must happen on
     * a thread that has a Looper. Message 1 is the delayed reset of isWait.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 1) {
                isWait = false;
            }
        }
    };

    /**
     * Starts with an empty DeviceStatus and no alarm pending. The annotation limits this
     * constructor to API 26 and later.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public LightDevice(Context context, BluetoothGatt gatt) {
        super(context, gatt);
        mContext = context;
        this.gatt = gatt;
        deviceStatus = new DeviceStatus();
        isWait = false;
    }

    /**
     * The service, notify and write characteristics all use the Bluetooth base UUID with short IDs
     * 0590, 0592 and 0591.
     */
    @Override
    public String getServiceUUID() {
        return "00000590-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String getNotifyUUID() {
        return "00000592-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String getWriteUUID() {
        return "00000591-0000-1000-8000-00805f9b34fb";
    }

    /**
     * 密码验证
     *
     * @param pwd
     * @param dataInterface
     */
    public void PwdValidation(String pwd, AnalyticDataInterface.ReturnDataInterface dataInterface) {
        SendData sendData = new SendData("F1");
        String temp = "";
        // Each password character must be a decimal digit, or Integer.valueOf throws
        // NumberFormatException. Each digit becomes its own one-byte hex value, and the joined
        // string is the F1 content, which SendData pads with zeros.
        for (int i = 0; i < pwd.length(); i++) {
            temp = temp + StringHexUtils.ten2SixteenOfOneByte(Integer.valueOf(pwd.substring(i, i + 1)));
        }
        sendData.setContentStr(temp);
        sendCommand(sendData.getSendCmd(), dataInterface, new AnalyticDataInterface() {
            @Override
            public String notifyUuid() {
                return getNotifyUUID();
            }

            @Override
            public Boolean analyticData(String s) {
                // The third byte of the reply (hex characters 4–5) carries the result: "01" sets
                // isVerificationFormat, and anything else clears it. A reply shorter than six
                // characters throws.
                if (s.substring(4, 6).equals("01")) {
                    // 验证成功
                    isVerificationFormat = true;
                    return true;
                } else {
                    isVerificationFormat = false;
                    return false;
                }
            }

            @Override
            public String getTopString() {
                // The header of the reply this parser expects: the request tag F1 behind BB
                // instead of the AA used on outgoing frames.
                return "BBF1";
            }
        });
    }

    /**
     * 修改密码
     *
     * @param pwd
     * @param dataInterface
     */
    public void ChangePassword(String pwd, AnalyticDataInterface.ReturnDataInterface dataInterface) {

        SendData sendData = new SendData("F2");
        String temp = "";
        // Uses the same one-byte-per-digit encoding as PwdValidation, sent under tag F2.
        for (int i = 0; i < pwd.length(); i++) {
            temp = temp + StringHexUtils.ten2SixteenOfOneByte(Integer.valueOf(pwd.substring(i, i + 1)));
        }
        sendData.setContentStr(temp);
        sendCommand(sendData.getSendCmd(), dataInterface, new AnalyticDataInterface() {
            @Override
            public String notifyUuid() {
                return getNotifyUUID();
            }

            @Override
            public Object analyticData(String s) {
                // "01" in the third byte means the light took the new password.
                if (s.substring(4, 6).equals("01")) {
                    // 修改成功
                    return true;
                } else {
                    // 修改失败
                    return false;
                }
            }

            @Override
            public String getTopString() {
                return "BBF2";
            }
        });
    }


    /**
     * 开关灯
     *
     * @param channel
     * @param isOn
     * @param dataInterface
     */
    public void SwitchLight(int channel, boolean isOn, AnalyticDataInterface.ReturnDataInterface dataInterface) {
        // The content is the channel as one byte, followed by 01 to switch on or 00 to switch off.
        SendData sendData = new SendData("F3");
        String data = "";
        if (channel == 3) {
            if (isOn) {
                data = StringHexUtils.ten2SixteenOfOneByte(channel) + "01";
            } else {
                data = StringHexUtils.ten2SixteenOfOneByte(channel) + "00";
            }
        } else {
            if (isOn) {
                data = StringHexUtils.ten2SixteenOfOneByte(channel) + "01";
            } else {
                data = StringHexUtils.ten2SixteenOfOneByte(channel) + "00";
            }
        }
        sendData.setContentStr(data);
        sendCommand(sendData.getSendCmd(), dataInterface, new AnalyticDataInterface() {
            @Override
            public String notifyUuid() {
                return getNotifyUUID();
            }

            // Nothing is decoded: the raw hex reply is passed back unchanged.
            @Override
            public Object analyticData(String s) {
                return s;
            }

            @Override
            public String getTopString() {
                return "";
            }
        });
        //设置定时复位
        if (!BaseApplication.isTimer) {
            // While the timer is off, the timer value 2881 is sent again 100 ms after the switch
            // command. The new Handler binds to the calling thread's Looper, so calling this from
            // a thread without one throws.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SetTiming(2881, dataInterface);
                }
            }, 100);
        }

    }

    /**
     * 关闭所有的灯
     *
     * @param dataInterface
     */
    public void setAllClose(AnalyticDataInterface.ReturnDataInterface dataInterface) {
        // A literal frame: header AA, tag F3, content F0 followed by zeros, trailer FF. That is 22
        // hex characters, the same shape SendData builds.
        sendCommand("AAF3F000000000000000FF", dataInterface, new AnalyticDataInterface() {
            @Override
            public String notifyUuid() {
                return getNotifyUUID();
            }

            @Override
            public Object analyticData(String s) {
                return s;
            }

            @Override
            public String getTopString() {
                return "";
            }
        });

        //设置定时复位
        if (!BaseApplication.isTimer) {
            // The same delayed timer resend as in SwitchLight.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SetTiming(2881, dataInterface);
                }
            }, 100);
        }
    }

    /**
     * 调节亮度
     *
     * @param channel
     * @param progress
     * @param dataInterface
     */
    public void AdjustBrightness(int channel, int progress, AnalyticDataInterface.ReturnDataInterface dataInterface) {
        // The content is the channel, then progress, one byte each, under tag F4.
        SendData sendData = new SendData("F4");
        String data = StringHexUtils.ten2SixteenOfOneByte(channel) + StringHexUtils.ten2SixteenOfOneByte(progress);
        sendData.setContentStr(data);
        sendCommand(sendData.getSendCmd(), dataInterface, new AnalyticDataInterface() {
            @Override
            public String notifyUuid() {
                return getNotifyUUID();
            }

            @Override
            public Object analyticData(String s) {
                return s;
            }

            @Override
            public String getTopString() {
                return "";
            }
        });
    }


    /**
     * 全开
     *
     * @param consumer
     */
    public void allOpen(AnalyticDataInterface.ReturnDataInterface consumer) {
        // Tag FA with content 01 gives the frame AAFA0100000000000000FF.
        SendData sendData = new SendData("FA");
        sendData.setContentStr("01");
        sendCommand(sendData.getSendCmd(), consumer, new AnalyticDataInterface() {
            @Override
            public String notifyUuid() {
                return getNotifyUUID();
            }

            @Override
            public Object analyticData(String s) {
                return s;
            }

            @Override
            public String getTopString() {
                return "";
            }
        });
    }

    /**
     * 引用频闪
     *
     * @param channel
     * @param time
     * @param interval
     * @param consumer
     */
    public void FlashingFrequency(int channel, int time, int interval, AnalyticDataInterface.ReturnDataInterface consumer) {
        SendData sendData = new SendData("F5");
        // The content is five bytes: the channel as one byte, then time and interval as two bytes
        // each. SendData pads it out to 16 hex characters.
        String data = StringHexUtils.ten2SixteenOfOneByte(channel) + StringHexUtils.ten2SixteenOfTwoByte(time) + StringHexUtils.ten2SixteenOfTwoByte(interval);
        sendData.setContentStr(data);
        sendCommand(sendData.getSendCmd(), consumer, new AnalyticDataInterface() {
            @Override
            public String notifyUuid() {
                return getNotifyUUID();
            }

            @Override
            public Object analyticData(String s) {
                return s;
            }

            @Override
            public String getTopString() {
                return "";
            }
        });
    }

    /**
     * 设置低压阈值
     *
     * @param value
     * @param consumer
     */
    public void SetLowVoltage(int value, AnalyticDataInterface.ReturnDataInterface consumer) {
        // The threshold is sent as two bytes under tag F6. The device reports it back in status
        // frames, which setDeviceStatus reads.
        SendData sendData = new SendData("F6");
        String data = StringHexUtils.ten2SixteenOfTwoByte(value);
        sendData.setContentStr(data);
        sendCommand(sendData.getSendCmd(), consumer, new AnalyticDataInterface() {
            @Override
            public String notifyUuid() {
                return getNotifyUUID();
            }

            @Override
            public Object analyticData(String s) {
                return s;
            }

            @Override
            public String getTopString() {
                return "";
            }
        });
    }

    /**
     * 上报响应
     *
     * @param consumer
     */
    public void ReplyAlarm(AnalyticDataInterface.ReturnDataInterface consumer) {
        // Sends tag F7 with a zero byte, giving the frame AAF70000000000000000FF.
        SendData sendData = new SendData("F7");
        sendData.setContentStr("00");
        sendCommand(sendData.getSendCmd(), consumer, new AnalyticDataInterface() {
            @Override
            public String notifyUuid() {
                return getNotifyUUID();
            }

            @Override
            public Object analyticData(String s) {
                return s;
            }

            @Override
            public String getTopString() {
                return "";
            }
        });

    }

    /**
     * 定时时间
     *
     * @param time
     * @param consumer
     */
    public void SetTiming(int time, AnalyticDataInterface.ReturnDataInterface consumer) {
        // The value 2881 sets the shared isTimer flag to false and any other value sets it to
        // true; this happens before the frame is sent, whatever the light answers.
        if (time == 2881) {
            BaseApplication.isTimer = false;
        } else {
            BaseApplication.isTimer = true;
        }
        SendData sendData = new SendData("F8");
        // Set true on every call; nothing in this class reads it.
        BaseApplication.TIMER_COMPLEMENT = true;
        // The time is sent as two bytes under tag F8.
        String data = StringHexUtils.ten2SixteenOfTwoByte(time);
        sendData.setContentStr(data);
        sendCommand(sendData.getSendCmd(), consumer, new AnalyticDataInterface() {
            @Override
            public String notifyUuid() {
                return getNotifyUUID();
            }

            @Override
            public Object analyticData(String s) {
                return s;
            }

            @Override
            public String getTopString() {
                return "";
            }
        });
    }

    /**
     * 状态查询
     *
     * @param consumer
     */
    public void StatusQuery(AnalyticDataInterface.ReturnDataInterface consumer) {
        // Clearing isWait first means the next low reading after a status query raises
        // onVoltageLow again, even inside the one-minute hold.
        isWait = false;
        SendData sendData = new SendData("F9");
        sendData.setContentStr("00");
        sendCommand(sendData.getSendCmd(), consumer, new AnalyticDataInterface() {
            @Override
            public String notifyUuid() {
                return getNotifyUUID();
            }

            @Override
            public Object analyticData(String s) {
                // The reply is decoded into deviceStatus here, and again in the BBF9 case of
                // analysisData.
                setDeviceStatus(s);
                return s;
            }

            @Override
            public String getTopString() {
                return "BBF9";
            }
        });
    }

    /**
     * 设置灯的状态     10进制转2进制 补0  倒叙排序
     */
    private void setDeviceStatus(String s) {
        // Status frame layout by hex characters: 4–5 channel bits, 6–7 brightness, 8–11 on time,
        // 12–15 off time, 16–19 timer value, 20–23 low-voltage threshold. s needs at least 24
        // characters, or substring throws.
        int decimal = StringHexUtils.sixteenStr2Ten(s.substring(4, 6));
        String binary = StringHexUtils.decimalToBinary(decimal);
        if (deviceStatus == null) {
            deviceStatus = new DeviceStatus();
        }
        // Channel 1 comes from the last binary digit and channels 2, 3 and 4 from indices 6, 5 and
        // 4, so binary needs at least seven characters. With an eight-digit string such as
        // 00000101 (decimal 5), channels 1 and 3 come out on.
        if (binary.endsWith("1")) {
            deviceStatus.setChannel1(1);
        } else {
            deviceStatus.setChannel1(0);
        }
        if (binary.substring(6, 7).equals("1")) {
            deviceStatus.setChannel2(1);
        } else {
            deviceStatus.setChannel2(0);
        }
        if (binary.substring(5, 6).equals("1")) {
            deviceStatus.setChannel3(1);
        } else {
            deviceStatus.setChannel3(0);
        }
        if (binary.substring(4, 5).equals("1")) {
            deviceStatus.setChannel4(1);
        } else {
            deviceStatus.setChannel4(0);
        }
        int brightness = StringHexUtils.sixteenStr2Ten(s.substring(6, 8));
        deviceStatus.setBrightness(brightness);

        int onTime = StringHexUtils.sixteenStr2Ten(s.substring(8, 12));
        deviceStatus.setOnTime(onTime);
        int offTime = StringHexUtils.sixteenStr2Ten(s.substring(12, 16));
        deviceStatus.setOffTime(offTime);
        int timerTime = StringHexUtils.sixteenStr2Ten(s.substring(16, 20));
        deviceStatus.setTimerTime(timerTime);
        // The timer value read back drives isTimer the same way SetTiming does, with 2881 meaning
        // off.
        if (timerTime == 2881) {
            BaseApplication.isTimer = false;
        } else {
            BaseApplication.isTimer = true;
        }

        int lowVol = StringHexUtils.sixteenStr2Ten(s.substring(20, 24));
        // Thresholds above 999 are divided by ten, so 3600 or 3605 is stored as 360, while 360
        // stays 360.
        if (lowVol > 999) {
            deviceStatus.setLowVol(lowVol / 10);
        } else {
            deviceStatus.setLowVol(lowVol);
        }
    }

    /**
     * 计算频度的数值
     *
     * @param progress
     * @return
     */
    private int FlashGrade(int progress) {
        return progress / 50;
    }

    /**
     * Runs the base handling first, then dispatches on the first four hex characters of each
     * incoming frame (header byte plus tag). A prefix that matches no case gets only the base
     * handling, and a frame shorter than four characters throws.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void analysisData(String characteristicUuid, byte[] bytes) {
        super.analysisData(characteristicUuid, bytes);

        String hex = StringHexUtils.Bytes2HexString(bytes);
        switch (hex.substring(0, 4)) {
            case "BBF9": // 状态查询
                // A status frame ends any low-voltage hold, as StatusQuery does.
                isWait = false;
                setDeviceStatus(hex);
                // The flag records the prefix of the frame that last updated the shared object.
                deviceStatus.setFlag("BBF9");
                if (deviceStatusListener != null) {
                    if (deviceStatus!=null)
                    deviceStatusListener.deviceStatus(deviceStatus);
                }
                break;
            case "BBF6":
                // The threshold reply carries nothing that is kept here.
                break;
            case "BBF8": // 定时时间
                isTimerWork = true;
                // Hex characters 4–7 hold the remaining time. Zero also clears the stored timer
                // value, and the listener then sees it as 0.
                int remainingTime = StringHexUtils.sixteenStr2Ten(hex.substring(4, 8));
                deviceStatus.setFlag("BBF8");

                if (deviceStatus == null) {
                    deviceStatus = new DeviceStatus();
                }
                deviceStatus.setRemainingTime(remainingTime);
                if (remainingTime == 0) {
                    deviceStatus.setTimerTime(0);
                }
                if (deviceStatusListener != null) {
                    if (deviceStatus!=null){
                        deviceStatusListener.deviceStatus(deviceStatus);
                    }
                }
                break;
            case "BBFA":
                if (deviceStatus == null) {
                    deviceStatus = new DeviceStatus();
                }
                // Voltage frame layout: hex 4–7 current voltage, 8–9 exception code, 10–11 channel
                // bits.
                int currVol = StringHexUtils.sixteenStr2Ten(hex.substring(4, 8));
                deviceStatus.setCurrVol(currVol);
                deviceStatus.setFlag("BBFA");

                int exception = StringHexUtils.sixteenStr2Ten(hex.substring(8, 10));
                // A non-zero exception code marks all four channels off without reading the
                // channel byte.
                if (exception != 0) {
                    deviceStatus.setException(exception);
                    deviceStatus.setChannel1(0);
                    deviceStatus.setChannel2(0);
                    deviceStatus.setChannel3(0);
                    deviceStatus.setChannel4(0);
                    if (deviceStatusListener != null) {
                        deviceStatusListener.deviceStatus(deviceStatus);
                    }
                } else if (exception == 0) {
                    deviceStatus.setException(0);
                    // Uses the same bit-to-channel mapping as setDeviceStatus.
                    int decimal = StringHexUtils.sixteenStr2Ten(hex.substring(10, 12));
                    String binary = StringHexUtils.decimalToBinary(decimal);
                    if (deviceStatus == null) {
                        deviceStatus = new DeviceStatus();
                    }
                    if (binary.endsWith("1")) {
                        deviceStatus.setChannel1(1);
                    } else {
                        deviceStatus.setChannel1(0);
                    }
                    if (binary.substring(6, 7).equals("1")) {
                        deviceStatus.setChannel2(1);
                    } else {
                        deviceStatus.setChannel2(0);
                    }
                    if (binary.substring(5, 6).equals("1")) {
                        deviceStatus.setChannel3(1);
                    } else {
                        deviceStatus.setChannel3(0);
                    }
                    if (binary.substring(4, 5).equals("1")) {
                        deviceStatus.setChannel4(1);
                    } else {
                        deviceStatus.setChannel4(0);
                    }
                    // This frame carries no brightness or flash timing, so -1 marks them as not
                    // reported.
                    deviceStatus.setBrightness(-1);
                    deviceStatus.setOffTime(-1);
                    deviceStatus.setOnTime(-1);
                    if (deviceStatusListener != null) {
                        deviceStatusListener.deviceStatus(deviceStatus);
                    }
                }

                if (onVoltageLowListener != null) {
                    // The reading is divided by 1000 and the threshold by 10. For example, currVol
                    // 3500 gives 3.5 and lowVol 36 gives 3.6, so the reading counts as low; a
                    // reading equal to the threshold also counts as low.
                    double vol = currVol / 1000.0;

                    if (deviceStatus == null) {
                        return;
                    }
                    double lowVol = deviceStatus.getLowVol() / 10.0;
                    if (deviceStatus != null) {
                        // Normal is reported here while an alarm is being held back by isWait,
                        // and below otherwise.
                        if (isWait && vol > lowVol) {
                            onVoltageLowListener.onVoltageNormal();
                        }
                    }

                    // While isWait is set, low readings produce no callback and the one-minute
                    // reset is not restarted, so the hold runs from the reading that raised the
                    // alarm.
                    if (isWait) {
                        return;
                    }
                    // The first low reading raises onVoltageLow and starts the hold; every reading
                    // above the threshold reports normal.
                    if (vol <= lowVol) {
                        isWait = true;
                        onVoltageLowListener.onVoltageLow();
                    } else {
                        onVoltageLowListener.onVoltageNormal();
                    }
                    // Each check that gets past isWait restarts the one pending reset, so a reset
                    // queued by an earlier normal reading cannot end the wait after an alarm early.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 60 * 1000);
                }
                break;

        }

    }

    /**
     * Only one listener is kept, and a later call replaces it. Passing null skips the whole
     * voltage check.
     */
    public void setOnVoltageLowListener(OnVoltageLowListener onVoltageLowListener) {
        this.onVoltageLowListener = onVoltageLowListener;
    }


    /**
     * Only one listener is kept; passing null stops status callbacks.
     */
    public void setDeviceStatusListener(DeviceStatusListener deviceStatusListener) {
        this.deviceStatusListener = deviceStatusListener;
    }

    /**
     * Low is reported once per hold, while normal can be reported on every reading above the
     * threshold.
     */
    public interface OnVoltageLowListener {
        //低压
        void onVoltageLow();

        // 恢复正常
        void onVoltageNormal();
    }

    /**
     * Receives the shared DeviceStatus after each BBF9 and BBF8 frame and after every BBFA frame;
     * its flag names the frame.
     */
    public interface DeviceStatusListener {
        void deviceStatus(DeviceStatus deviceStatus);
    }

}
