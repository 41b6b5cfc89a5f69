/*
 * Tests the protocol rules in isolation: hex helpers, outgoing frame layout, and how LightDevice
 * reads answers fed straight into analysisData. connectedDevice connects through BleManager,
 * captures the BluetoothGatt from the callback and builds a LightDevice on it. Status, voltage and
 * result listeners all write to one events list, so assertions check both what was reported and in
 * what order. Timing rules, such as the one-minute low-voltage spacing, are stepped with idle.
 */
package com.vellenia.headlight;

import android.bluetooth.BluetoothGatt;

import com.vellenia.blelibrary.BleManager;
import com.vellenia.blelibrary.base.interfaces.AnalyticDataInterface;
import com.vellenia.blelibrary.server.BleCallbackHelper;
import com.vellenia.blelibrary.utils.StringHexUtils;
import com.vellenia.headlight.application.BaseApplication;
import com.vellenia.headlight.device.LightDevice;
import com.vellenia.headlight.device.SendData;
import com.vellenia.headlight.entity.DeviceStatus;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the light's protocol: hex conversions, frames, and how LightDevice and BaseDevice
 * read the light's answers.
 */
public class ProtocolRulesTest extends AppTestBase {
    /**
     * UUID passed to analysisData with every answer as the characteristic the bytes came from.
     */
    private static final String NOTIFY = "00000592-0000-1000-8000-00805f9b34fb";
    /**
     * Set by the connection callback; stays null if the connection has not completed within the
     * idle.
     */
    private BluetoothGatt gatt;
    /**
     * One list for status, voltage and result events, so their order across listeners can be
     * asserted.
     */
    private final List<String> events = new ArrayList<>();

    private LightDevice connectedDevice() {
        BleManager.getInstance(app).registerCallback(new BleCallbackHelper() {
            @Override
            public void connectedSuccessCallBack(BluetoothGatt connected) {
                gatt = connected;
            }
        });
        BleManager.getInstance(app).connectDevice(MAC);
        // The connection completes asynchronously; 100 ms lets the callback set gatt before
        // LightDevice is built on it.
        idle(100);
        LightDevice device = new LightDevice(app, gatt);
        device.setDeviceStatusListener(status -> events.add("status " + status.getFlag()));
        return device;
    }

    private void answer(LightDevice device, String hex) {
        device.analysisData(NOTIFY, gatt, StringHexUtils.hexStr2Bytes(hex));
    }

    @Test
    public void hexConversions() {
        assertEquals("00BBF97F", StringHexUtils.Bytes2HexString(new byte[]{0, (byte) 0xBB, (byte) 0xF9, 0x7F}));
        assertArrayEquals(new byte[]{0, (byte) 0xBB, (byte) 0xF9, 0x7F}, StringHexUtils.hexStr2Bytes("00BBF97F"));
        assertEquals("0A", StringHexUtils.ten2SixteenOfOneByte(10));
        assertEquals("0B41", StringHexUtils.ten2SixteenOfTwoByte(2881));
        assertEquals(2881, StringHexUtils.sixteenStr2Ten("0B41"));
        // decimalToBinary pads to eight digits, so 5 becomes 00000101.
        assertEquals("00000101", StringHexUtils.decimalToBinary(5));
        assertEquals("11111111", StringHexUtils.decimalToBinary(255));
    }

    @Test
    public void framesPadShortContentAndKeepLongContent() {
        SendData shortData = new SendData("F9");
        shortData.setContentStr("00");
        // Frames are AA, the command, the content padded with zeros to eight bytes, then FF; "00"
        // becomes sixteen zero digits.
        assertEquals("AAF90000000000000000FF", shortData.getSendCmd());
        SendData longData = new SendData("F1");
        longData.setContentStr("010203040506070809");
        // Content of nine bytes, longer than eight, is kept whole rather than cut.
        assertEquals("AAF1010203040506070809FF", longData.getSendCmd());
    }

    @Test
    public void statusAnswerSetsChannelsBrightnessTimesAndThreshold() {
        LightDevice device = connectedDevice();
        // Fields after BBF9: channel mask 0x0A, brightness 0x64, two two-byte times, timer 0x0B41
        // and threshold 0x0438.
        answer(device, "BBF9" + "0A" + "64" + "012C" + "0258" + "0B41" + "0438");
        DeviceStatus status = device.deviceStatus;
        // 0x0A is 00001010, so the lowest bit gives channel 1 and the fourth gives channel 4:
        // channels 2 and 4 on, 1 and 3 off.
        assertEquals(0, status.getChannel1());
        assertEquals(1, status.getChannel2());
        assertEquals(0, status.getChannel3());
        assertEquals(1, status.getChannel4());
        assertEquals(100, status.getBrightness());
        // Of the two times, 0x012C (300) and 0x0258 (600), the off time is read as 600.
        assertEquals(600, status.getOffTime());
        assertEquals(2881, status.getTimerTime());
        assertFalse(BaseApplication.isTimer);
        // A threshold of 0x0438 (1080) is stored as 108, yet below 0x0069 (105) is stored as 105
        // unchanged.
        assertEquals(108, status.getLowVol());
        assertEquals("[status BBF9]", events.toString());

        answer(device, "BBF9" + "01" + "FF" + "0000" + "0000" + "0078" + "0069");
        assertEquals(105, status.getLowVol());
        // With timer 0x0078 (120) isTimer becomes true; with timer 2881 above it was false.
        assertTrue(BaseApplication.isTimer);
    }

    @Test
    public void timerAnswerOfZeroClearsTheTimer() {
        LightDevice device = connectedDevice();
        device.deviceStatus.setTimerTime(120);
        // An F8 answer with zero time marks the timer as working yet clears both remaining and set
        // time, and the F8 flag is recorded.
        answer(device, "BBF8" + "0000");
        assertTrue(device.isTimerWork);
        assertEquals(0, device.deviceStatus.getRemainingTime());
        assertEquals(0, device.deviceStatus.getTimerTime());
        assertEquals("BBF8", device.deviceStatus.getFlag());
    }

    @Test
    public void thresholdAnswerLeavesTheTimerAlone() {
        LightDevice device = connectedDevice();
        // An F6 threshold answer changes no timer field and reports no status event.
        answer(device, "BBF6" + "0078");
        assertFalse(device.isTimerWork);
        assertEquals(0, device.deviceStatus.getRemainingTime());
        assertTrue(events.isEmpty());
    }

    @Test
    public void batteryReportWithAFaultTurnsEveryChannelOff() {
        LightDevice device = connectedDevice();
        // Voltage 0x2EE0 is 12000; fault code 3 turns all channels off although the mask 0x0F asks
        // for all four.
        answer(device, "BBFA" + "2EE0" + "03" + "0F");
        assertEquals(12000, device.deviceStatus.getCurrVol());
        assertEquals(3, device.deviceStatus.getException());
        assertEquals(0, device.deviceStatus.getChannel1() + device.deviceStatus.getChannel4());

        // With no fault the mask 0x09 applies: channels 1 and 4 on, 2 off. Brightness and off time
        // stay -1 since only the status answer sets them.
        answer(device, "BBFA" + "2EE0" + "00" + "09");
        assertEquals(1, device.deviceStatus.getChannel1());
        assertEquals(0, device.deviceStatus.getChannel2());
        assertEquals(1, device.deviceStatus.getChannel4());
        assertEquals(-1, device.deviceStatus.getBrightness());
        assertEquals(-1, device.deviceStatus.getOffTime());
    }

    private LightDevice.OnVoltageLowListener voltageRecorder() {
        return new LightDevice.OnVoltageLowListener() {
            @Override
            public void onVoltageLow() {
                events.add("low");
            }

            @Override
            public void onVoltageNormal() {
                events.add("normal");
            }
        };
    }

    @Test
    public void lowVoltageAlarmsOnceAMinute() {
        LightDevice device = connectedDevice();
        device.setOnVoltageLowListener(voltageRecorder());
        device.deviceStatus.setLowVol(105);
        // 0x3138 is 12600 and 0x2710 is 10000, both against a threshold of 105 (10.5 V): the first
        // is normal, the second low.
        answer(device, "BBFA" + "3138" + "00" + "00");
        idle(30 * 1000);
        answer(device, "BBFA" + "2710" + "00" + "00");
        answer(device, "BBFA" + "2710" + "00" + "00");
        // Two low readings in a row give only one alarm.
        assertEquals(1, events.stream().filter("low"::equals).count());
        events.clear();
        answer(device, "BBFA" + "3138" + "00" + "00");
        assertTrue(events.contains("normal"));
        // The normal reading does not reset the spacing: 40 s after the first alarm a low reading
        // stays silent, and only at 60 s does it alarm again.
        idle(40 * 1000);
        answer(device, "BBFA" + "2710" + "00" + "00");
        assertFalse(events.contains("low"));
        idle(20 * 1000);
        answer(device, "BBFA" + "2710" + "00" + "00");
        assertTrue(events.contains("low"));
    }

    private AnalyticDataInterface.ReturnDataInterface resultRecorder() {
        return new AnalyticDataInterface.ReturnDataInterface() {
            @Override
            public void returnValue(Object result) {
                events.add("result " + result);
            }

            @Override
            public void receiveComplete() {
                events.add("complete");
            }
        };
    }

    @Test
    public void answerOfSeveralFramesReachesItsRequestOnlyByItsPrefix() {
        LightDevice device = connectedDevice();
        // Sends the password check; a matching answer must start with BBF1.
        device.PwdValidation(PASSWORD, resultRecorder());
        // A BBF8 answer arriving while the check waits goes only to the status listener and
        // produces no result.
        answer(device, "BBF8" + "0078");
        assertTrue(events.stream().noneMatch(event -> event.startsWith("result")));
        answer(device, "BBF1" + "01");
        idle(50);
        answer(device, "BBF1" + "01");
        idle(50);
        assertEquals(List.of("status BBF8", "result true", "result true"), events);
        idle(200);
        // The third BBF1 answer, sent after a further 250 ms, ends with "complete" rather than a
        // result event.
        answer(device, "BBF1" + "00");
        idle(300);
        assertEquals(List.of("status BBF8", "result true", "result true", "complete"), events);
        // The password check leaves isVerificationFormat set.
        assertTrue(device.isVerificationFormat);
    }

    @Test
    public void refusedPasswordChangeReportsFailure() {
        LightDevice device = connectedDevice();
        device.ChangePassword("654321", resultRecorder());
        // A BBF2 answer of 00 reports false to the password change's listener.
        answer(device, "BBF2" + "00");
        assertEquals("result false", events.get(0));
    }
}
