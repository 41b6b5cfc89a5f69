/*
 * Tests for the main screen with a saved light. connectedMain saves the light and a road layout,
 * starts MainActivity and waits for the reconnect and password check. Tests then preset the
 * light's state, tap labels and switches, and check the frames the light receives and the state
 * the screen shows. The labels are ItemTextViews whose open state follows the light's channel
 * bits. Other tests cover the role-setting dialog, the battery and low-voltage dialogs and losing
 * and regaining the connection.
 */
package com.vellenia.headlight;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellenia.headlight.activity.ConnectActivity;
import com.vellenia.headlight.activity.MainActivity;
import com.vellenia.headlight.utils.NotificationUtil;
import com.vellenia.headlight.utils.SharedPreferencesUtil;
import com.vellenia.headlight.view.BatteryDialog;
import com.vellenia.headlight.view.ItemTextView;
import com.vellenia.headlight.view.OpenView;
import com.vellenia.headlight.view.SetLightDialog;
import com.vellenia.headlight.view.VoltageLowDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 4 to 10, 13, 15 and 16: the main screen with the saved light.
 */
public class MainScreenTest extends AppTestBase {
    /**
     * Front right 18A (road 1), front centre 18B (road 2), front left 2A (road 4), front right
     * seat 2B (road 3), front left seat SP (road 5).
     */
    private static final int[] ROLES = {1, 2, 3, 4, 5, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Saves the light and ROLES before the activity starts, so MainActivity finds both on startup;
     * the 2 s idle covers scanning, connecting and the password exchange.
     */
    private MainActivity connectedMain() {
        saveLight("BLAZER LINK II", PASSWORD);
        SharedPreferencesUtil.saveArray(app, "location", ROLES);
        MainActivity main = start(MainActivity.class);
        idle(2000);
        return main;
    }

    private static ItemTextView label(MainActivity main, int id) {
        return main.findViewById(id);
    }

    @Test
    public void reconnectsToTheSavedLightChecksItsPasswordAndAsksItsStatus() {
        MainActivity main = connectedMain();
        // The F1 frame carries the saved password padded with zeros to eight content bytes; it
        // must have been sent at some point, while the F9 status query must be the last frame.
        assertTrue(light.received.contains("AAF1010203040506" + "0000" + "FF"));
        assertEquals("AAF90000000000000000FF", lastFrame());
        assertTrue(selected(main, R.id.connected_image_view));
        assertTrue(ShadowToast.showedToast("Connection Successful"));
    }

    @Test
    public void statusReportSetsLabelsMasterSwitchAndBars() {
        // The first argument is a channel mask: 0b1001 turns on roads 1 and 4. With ROLES these
        // are front right (18A) and front left (2A), while front centre (road 2) stays closed.
        light.set(0b1001, 100, 300, 300);
        MainActivity main = connectedMain();
        assertTrue(label(main, R.id.front_right_text).isOpen());
        assertFalse(label(main, R.id.front_centre_text).isOpen());
        assertTrue(label(main, R.id.front_left_text).isOpen());
        // With any road on, the master switch and the open button both show as selected.
        assertTrue(selected(main, R.id.off_image_view));
        assertTrue(selected(main, R.id.image_open));
        // The light was set with brightness 100 and 300, 300 for its two times; the test pins that
        // the brightness bar shows 100 and the flash bar also shows 100.
        assertEquals(100, ((SeekBar) main.findViewById(R.id.brightness_seekbar)).getProgress());
        assertEquals(100, ((SeekBar) main.findViewById(R.id.flash_seekbar)).getProgress());
    }

    @Test
    public void rolesPutOnPositionsBecomeLabelsAndAreSaved() {
        // No light is saved here, so the role dialog is used without a connection.
        MainActivity main = start(MainActivity.class);
        click(main, R.id.light_setting_layout);
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof SetLightDialog);
        // A role is tapped first and then the position it goes to: 18A goes to front right, SP to
        // after left.
        click(dialog, R.id.text_18a);
        click(dialog, R.id.front_right_text);
        click(dialog, R.id.text_sp);
        click(dialog, R.id.after_left_text);
        click(dialog, R.id.enter_but);

        assertEquals("18A", label(main, R.id.front_right_text).getText().toString());
        assertEquals(View.VISIBLE, label(main, R.id.front_right_text).getVisibility());
        assertEquals("SP", label(main, R.id.after_left_text).getText().toString());
        assertEquals(View.INVISIBLE, label(main, R.id.front_centre_text).getVisibility());
        // The saved array has one slot per position; front right is index 0 and after left is
        // index 11, holding role 1 (18A) and role 5 (SP). Each other slot is 0, and positions with
        // no role hide their label.
        assertArrayEquals(new int[]{1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5}, SharedPreferencesUtil.getArray(app, "location", 12));
    }

    @Test
    public void layoutLoadedThroughSetLocationFreesThePositionsLeft() {
        MainActivity main = start(MainActivity.class);
        // Builds the dialog by hand, the way MainActivity would, to load a saved layout through
        // setLocation and setOnEnter before editing it.
        SetLightDialog dialog = new SetLightDialog(main, R.style.mydialog);
        dialog.setOnEnterClickListener(main);
        int[] saved = {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5};
        dialog.setLocation(saved);
        dialog.show();
        dialog.setOnEnter(saved);
        click(dialog, R.id.front_right_text);
        click(dialog, R.id.text_sp);
        click(dialog, R.id.after_right_text);
        click(dialog, R.id.enter_but);
        // Tapping front right while it holds 18A clears it, and placing SP on after right moves it
        // from index 11 to index 10; slots 0 and 11 both end up 0.
        assertArrayEquals(new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0}, SharedPreferencesUtil.getArray(app, "location", 12));
    }

    @Test
    public void toggleSwitchesTheTappedRoadOnlyWhileTheMasterSwitchIsOn() {
        // Only road 1 is on at the start, so road 2 turning on can only come from the tap on front
        // centre followed by the open button.
        light.set(0b0001, 255, 0, 0);
        MainActivity main = connectedMain();
        click(main, R.id.front_centre_text);
        click(main, R.id.image_open);
        assertTrue(light.isOn(2));

        click(main, R.id.off_image_view);
        idle(200);
        // The number of frames sent once the master switch is off; the tap and toggle after it
        // must add none.
        int sent = light.received.size();
        click(main, R.id.front_right_text);
        click(main, R.id.image_open);
        idle(200);
        assertEquals(sent, light.received.size());
        assertFalse(selected(main, R.id.image_open));
        // The saved 18A value is expected to be 0 after the master switch turns it off and the
        // later toggle is ignored.
        assertEquals(0, SharedPreferencesUtil.get18A(app));
    }

    @Test
    public void masterSwitchSendsAllOffThenReplaysTheRememberedRoads() {
        // Roads 1 and 2 are on; switching the master off must turn both off, and switching it on
        // again must turn only these two back on, not roads 3 and 4.
        light.set(0b0011, 255, 0, 0);
        MainActivity main = connectedMain();
        click(main, R.id.off_image_view);
        assertFalse(light.isOn(1));
        assertFalse(light.isOn(2));

        click(main, R.id.off_image_view);
        // Gives the replayed road frames time to be sent before the light's state is checked.
        idle(200);
        assertTrue(light.isOn(1));
        assertTrue(light.isOn(2));
        assertFalse(light.isOn(3));
        assertFalse(light.isOn(4));
    }

    @Test
    public void brightnessAndFlashBarsSendTheirValuesForTheCurrentRoad() {
        MainActivity main = connectedMain();
        // Tapping front left (road 4) selects that road and shows the brightness and flash bars.
        click(main, R.id.front_left_text);
        assertEquals(View.VISIBLE, main.findViewById(R.id.regulate_layout).getVisibility());
        SeekBar brightness = main.findViewById(R.id.brightness_seekbar);
        brightness.setProgress(80);
        // setProgress alone sends nothing; the frame goes out from onStopTrackingTouch, so the
        // test calls the listener itself.
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        // F4 frame for road 04 with brightness 0x50, which is 80, then zero padding.
        assertEquals("AAF40450000000000000FF", lastFrame());

        SeekBar flash = main.findViewById(R.id.flash_seekbar);
        flash.setProgress(10);
        shadowOf(flash).getOnSeekBarChangeListener().onStopTrackingTouch(flash);
        // F5 frame for road 04; progress 10 comes out as 0x0BB8 (3000) written twice.
        assertEquals("AAF5040BB80BB8000000FF", lastFrame());
    }

    @Test
    public void warningSwitchAndIconSendRoadFive() {
        MainActivity main = connectedMain();
        OpenView openView = main.findViewById(R.id.open_view);
        // Touches near the right edge, 2 px from the top, which turns road 5 on; the touch 2 px
        // above the bottom turns it off again.
        touch(openView, openView.getWidth() * 0.9f, 2);
        assertTrue(light.isOn(5));
        touch(openView, openView.getWidth() * 0.9f, openView.getHeight() - 2);
        assertFalse(light.isOn(5));
        click(main, R.id.warning_image);
        assertTrue(light.isOn(5));
    }

    /**
     * Sends only ACTION_DOWN, with no up event, then idles 10 ms; the OpenView reacts to the press
     * itself.
     */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(10);
    }

    @Test
    public void batteryDialogShowsTheReportedVoltage() {
        MainActivity main = connectedMain();
        // The voltage is in millivolts: 11500 is shown as "11.5V", and the dialog shows "95%" for
        // it.
        light.reportVoltage(11500, 0);
        idle(10);
        click(main, R.id.voltage_image_view);
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof BatteryDialog);
        assertEquals("11.5V", ((TextView) dialog.findViewById(R.id.voltage_text)).getText().toString());
        assertEquals("95%", ((TextView) dialog.findViewById(R.id.battery_text)).getText().toString());
    }

    @Test
    public void batteryIconWithoutAVerifiedLightOpensTheConnectScreen() {
        // No light is saved, so none has been verified and the battery icon leads to the connect
        // screen rather than the battery dialog.
        MainActivity main = start(MainActivity.class);
        click(main, R.id.voltage_image_view);
        assertEquals(ConnectActivity.class.getName(), nextActivity(main));
    }

    @Test
    public void lowVoltageSoundsTheChosenAlarmUntilTheNotificationStopsIt() {
        // Sound choice 3 must play R.raw.alarm3 when the low-voltage dialog opens.
        SharedPreferencesUtil.saveData(app, "sound", 3);
        MainActivity main = connectedMain();
        light.reportVoltage(10000, 0);
        idle(10);
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof VoltageLowDialog);
        assertTrue(dialog.isShowing());
        assertTrue(selected(main, R.id.voltage_image_view));
        // Reads the private SoundPool of the singleton NotificationUtil to check which resource
        // was played.
        SoundPool soundPool = ReflectionHelpers.getField(NotificationUtil.getInstance(app), "soundPool");
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.alarm3));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());

        // Takes the intent saved in the first action of the only notification and delivers it to
        // NotificationService, as tapping the stop action would.
        Intent stop = shadowOf(shadowOf(manager).getAllNotifications().get(0).actions[0].actionIntent).getSavedIntent();
        Robolectric.buildService(NotificationService.class, stop).create().startCommand(0, 1);
        assertEquals(0, shadowOf(manager).size());

        // A voltage of 12600 again must clear the voltage icon's selected state.
        light.reportVoltage(12600, 0);
        idle(10);
        assertFalse(selected(main, R.id.voltage_image_view));
    }

    @Test
    public void lightThatDropsTheConnectionClearsTheConnectedIcon() {
        MainActivity main = connectedMain();
        // Dropping the link must clear the connected icon and show the "Connection failed" toast.
        light.disconnect();
        idle(10);
        assertFalse(selected(main, R.id.connected_image_view));
        assertEquals("Connection failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lightThatComesBackIsReachedThroughItsNewConnection() {
        MainActivity main = connectedMain();
        light.disconnect();
        idle(10);
        // The light advertises again and is found and reconnected within the 2 s idle; the warning
        // tap must then reach it through the new connection.
        light.advertise();
        idle(2000);
        assertTrue(selected(main, R.id.connected_image_view));
        click(main, R.id.warning_image);
        assertTrue(light.isOn(5));
    }
}
