/*
 * Shared setup for the Robolectric tests: before each test it clears the app's static singletons,
 * resets two static timer flags and builds the phone and the light through StartApp.phone. The
 * helpers drive activities and dialogs on the main looper. Every click or activity start is
 * followed by a short idle, so work the app posts to the main thread has run before a test
 * asserts. Tests read what the app sent from light.received and check dialogs through the most
 * recent one Robolectric saw.
 */
package com.vellenia.headlight;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.vellenia.blelibrary.BleManager;
import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.headlight.application.BaseApplication;
import com.vellenia.headlight.db.DeviceDB;
import com.vellenia.headlight.entity.DeviceInfo;
import com.vellenia.headlight.utils.ActivityUtil;
import com.vellenia.headlight.utils.DialogUtil;
import com.vellenia.headlight.utils.NotificationUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.StandInLight;
import standin.StartApp;

import static org.robolectric.Shadows.shadowOf;

/**
 * A phone with every permission granted, Bluetooth and location on, and the stand-in light
 * advertising. The app's singletons outlive a Robolectric test, so each test starts them anew,
 * as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Taken from StartApp so a light saved with saveLight carries the same address and password
     * the light object answers to.
     */
    protected static final String MAC = StartApp.MAC;
    protected static final String PASSWORD = StartApp.PASSWORD;
    protected Application app;
    protected StandInLight light;

    /**
     * Runs before each test, so every test starts with fresh singletons and the same flag values,
     * whatever the previous test left behind.
     */
    @Before
    public void startPhone() throws Exception {
        // Nulls each singleton's static instance field so the next getInstance call builds a new
        // object against this test's Application, not one tied to the previous test's.
        ReflectionHelpers.setStaticField(BleManager.class, "bleManager", null);
        ReflectionHelpers.setStaticField(DeviceConnectedBus.class, "deviceConnectedBus", null);
        ReflectionHelpers.setStaticField(ActivityUtil.class, "activityUtil", null);
        ReflectionHelpers.setStaticField(DialogUtil.class, "dialogUtil", null);
        ReflectionHelpers.setStaticField(NotificationUtil.class, "notificationUtil", null);
        // Both are static and keep their values between tests;
        // ProtocolRulesTest.statusAnswerSetsChannelsBrightnessTimesAndThreshold sets isTimer to
        // false, so it is put back to true here.
        BaseApplication.isTimer = true;
        BaseApplication.TIMER_COMPLEMENT = true;
        app = RuntimeEnvironment.getApplication();
        light = StartApp.phone(app);
    }

    /**
     * Advances the main looper's clock by the given time and runs every task that falls due,
     * including delayed ones, so timers and scan or connect delays can be stepped through.
     */
    protected static void idle(long milliseconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    /**
     * setup() takes the activity through create, start and resume; the extra 10 ms idle lets work
     * posted during startup run before the test looks at the screen.
     */
    protected <T extends Activity> T start(Class<T> activityClass) {
        T activity = Robolectric.buildActivity(activityClass).setup().get();
        idle(10);
        return activity;
    }

    /**
     * Saves the light under MAC in the app's database, as if it had been connected before, so
     * screens started afterwards find it.
     */
    protected void saveLight(String name, String password) {
        DeviceInfo info = new DeviceInfo();
        info.setMac(MAC);
        info.setName(name);
        info.setPassword(password);
        new DeviceDB(app).insertOrUpdate(info);
    }

    /**
     * Returns the frame the light received last; throws if the light has received nothing yet.
     */
    protected String lastFrame() {
        return light.received.get(light.received.size() - 1);
    }

    protected static String nextActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Both click overloads idle 10 ms after the click so handlers the click posts have run; type
     * does not idle.
     */
    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle(10);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(10);
    }

    protected static void type(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(text);
    }

    protected static boolean selected(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view.isSelected();
    }
}
