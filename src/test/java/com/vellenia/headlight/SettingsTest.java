package com.vellenia.headlight;

import android.app.Dialog;
import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellenia.headlight.activity.CarSelectedActivity;
import com.vellenia.headlight.activity.MainActivity;
import com.vellenia.headlight.activity.SettingActivity;
import com.vellenia.headlight.db.DeviceDB;
import com.vellenia.headlight.utils.SharedPreferencesUtil;
import com.vellenia.headlight.view.PasswordDialog;
import com.vellenia.headlight.view.SetTimeDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 14: the settings screen with a verified light, and the screens a disconnect closes.
 */
public class SettingsTest extends AppTestBase {

    /**
     * Every test starts here. The idle(2000) between the two starts lets work queued by
     * MainActivity run before SettingActivity opens.
     */
    private SettingActivity settings() {
        saveLight("BLAZER LINK II", PASSWORD);
        start(MainActivity.class);
        idle(2000);
        return start(SettingActivity.class);
    }

    /**
     * Sends one down, one move and one up event at the view's horizontal centre, 50 ms apart, so
     * the view sees a single straight drag from fromY to toY. Callers measure fromY and toY in
     * fifths of the view's height, each fifth being one row.
     */
    private static void drag(View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, toY, 0));
    }

    @Test
    public void timerDialogSendsTheTimeTurnedToAndShowsIt() {
        SettingActivity settings = settings();
        click(settings, R.id.setting_time_layout);
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof SetTimeDialog);
        View hours = dialog.findViewById(R.id.pickerHour);
        // A fifth of the wheel's height is one row, so dragging from 2.5 rows to 0.5 rows moves
        // the wheel two rows up. The asserts below expect that move to read as 02:00.
        float row = hours.getHeight() / 5f;
        drag(hours, row * 2.5f, row * 0.5f);
        click(dialog, R.id.enter_but);

        assertEquals("AAF80078000000000000FF", lastFrame());
        assertEquals("Timer (02:00)", ((TextView) settings.findViewById(R.id.timing_shutdown_text)).getText().toString());
    }

    @Test
    public void timerTurnedBackPastZeroHoursReachesFortyEightAndDropsTheMinutes() {
        click(settings(), R.id.setting_time_layout);
        Dialog dialog = latestDialog();
        View minutes = dialog.findViewById(R.id.pickerMinute);
        float row = minutes.getHeight() / 5f;
        // The minutes move one row first, then the hours move one row down, turning back past zero
        // to 48. At 48 the minute wheel is disabled.
        drag(minutes, row * 2.5f, row * 1.5f);
        drag(dialog.findViewById(R.id.pickerHour), row * 2.5f, row * 3.5f);
        assertFalse(minutes.isEnabled());
        click(dialog, R.id.enter_but);
        // 0x0B40 is 2880, which is 48 × 60 minutes, so the minutes set before are dropped from the
        // frame.
        assertEquals("AAF80B40000000000000FF", lastFrame());
    }

    @Test
    public void renameSavesTheNameAndShowsIt() {
        SettingActivity settings = settings();
        TextView name = settings.findViewById(R.id.device_name_text);
        assertEquals("BLAZER LINK II", name.getText().toString());
        click(settings, R.id.setting_name_layout);
        Dialog dialog = latestDialog();
        type(dialog, "Boat trailer");
        click(dialog, R.id.enter_but);
        // The name is checked both in the database row for MAC and in the label already on screen,
        // so the rename must update both without reopening settings.
        assertEquals("Boat trailer", new DeviceDB(app).queryData().get(MAC).getName());
        assertEquals("Boat trailer", name.getText().toString());
    }

    @Test
    public void voltageDialogSendsTheThresholdAndSavesTheAlarm() {
        SettingActivity settings = settings();
        click(settings, R.id.setting_voltage_layout);
        Dialog dialog = latestDialog();
        ((SeekBar) dialog.findViewById(R.id.seek_bar)).setProgress(20);
        click(dialog, R.id.music3_image);
        click(dialog, R.id.enter_but);

        // After the F6 tag, 0x0078 = 120 is the threshold the label shows as 12.0V. The third
        // sound image is saved under the "sound" preference, whose default here is 1.
        assertEquals("AAF60078000000000000FF", lastFrame());
        assertEquals(3, SharedPreferencesUtil.getData(app, "sound", 1));
        assertEquals("Low Voltage Alarm (12.0V)", ((TextView) settings.findViewById(R.id.low_voltage_text)).getText().toString());
    }

    @Test
    public void changePasswordSendsTheNewOne() {
        SettingActivity settings = settings();
        click(settings, R.id.pwd_reset_layout);
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof PasswordDialog);
        type(dialog, "654321");
        click(dialog, R.id.enter_but);
        assertEquals("AAF2060504030201" + "0000" + "FF", lastFrame());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void settingsComeBackAfterTheLightDropped() {
        SettingActivity settings = settings();
        light.disconnect();
        idle(10);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // After the drop, the screen must stay open through a pause and a resume.
        instrumentation.callActivityOnPause(settings);
        instrumentation.callActivityOnResume(settings);
        assertFalse(settings.isFinishing());
    }

    @Test
    public void disconnectClosesTheScreensActivityUtilHolds() {
        SettingActivity settings = settings();
        // CarSelectedActivity is opened on top, so the disconnect happens while settings is not
        // the front screen, yet settings must still be finishing afterwards.
        start(CarSelectedActivity.class);
        light.disconnect();
        idle(10);
        assertTrue(settings.isFinishing());
    }
}
