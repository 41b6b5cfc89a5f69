/*
 * Tests the launcher and the main screen's setup and side screens: permission refusal, Bluetooth
 * and location being off, the scan filter, choosing a vehicle, help and the exit dialog. Most
 * tests change one part of the phone AppTestBase prepares, start MainActivity and check the
 * activity, dialog or scan that results. The vehicle test runs CarSelectedActivity by hand and
 * hands its result back to MainActivity, since Robolectric does not route results between
 * activities on its own. Dialogs are found through the latest dialog Robolectric recorded.
 */
package com.vellenia.headlight;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.view.KeyEvent;

import com.vellenia.blelibrary.ScanCallback_5_0;
import com.vellenia.headlight.activity.CarSelectedActivity;
import com.vellenia.headlight.activity.MainActivity;
import com.vellenia.headlight.activity.SelectActivity;
import com.vellenia.headlight.utils.SharedPreferencesUtil;
import com.vellenia.headlight.view.HelpDialog;
import com.vellenia.headlight.view.LocationDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1, 2, 11, 12 and 17: the launcher, the Bluetooth setup, the vehicle, help and exit.
 */
public class ScreensTest extends AppTestBase {

    @Test
    public void launcherScreenOpensTheMainScreen() {
        SelectActivity select = start(SelectActivity.class);
        click(select, R.id.go_main);
        assertEquals(MainActivity.class.getName(), nextActivity(select));
    }

    @Test
    public void deniedPermissionClosesTheScreen() {
        // Denying the permission makes MainActivity request it, so the request can be read and
        // answered below.
        shadowOf(app).denyPermissions("android.permission.ACCESS_FINE_LOCATION");
        MainActivity main = start(MainActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // A new int array is all zeros, which is PERMISSION_GRANTED; only the second requested
        // permission is answered as denied.
        int[] results = new int[request.requestedPermissions.length];
        results[1] = PackageManager.PERMISSION_DENIED;
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertTrue(main.isFinishing());
    }

    @Test
    public void bluetoothOffAsksToSwitchItOn() {
        // With Bluetooth off, MainActivity must ask for it with an enable request started for a
        // result.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity main = start(MainActivity.class);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void locationOffShowsTheLocationDialog() {
        // Only the GPS provider is turned off; that alone must bring up the location dialog.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start(MainActivity.class);
        assertTrue(latestDialog() instanceof LocationDialog);
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void withAllOnTheScanLooksForBothLightNames() {
        start(MainActivity.class);
        Set<android.bluetooth.le.ScanCallback> scans = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks();
        // Exactly one LE scan must be running, filtered on both light names in this order.
        assertEquals(1, scans.size());
        assertArrayEquals(new String[]{"BLAZER LINK II", "BLAZER WMS"}, ((ScanCallback_5_0) scans.iterator().next()).getFilterName());
    }

    @Test
    public void chosenVehicleIsShownAndSaved() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.switch_car_image);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CarSelectedActivity.class.getName(), request.intent.getComponent().getClassName());

        // Starts the chooser with the same intent MainActivity sent, so it runs as it would on the
        // phone.
        ActivityController<CarSelectedActivity> chooser = Robolectric.buildActivity(CarSelectedActivity.class, request.intent).setup();
        click(chooser.get(), R.id.truck_image);
        assertTrue(chooser.get().isFinishing());
        // Hands the chooser's result code and intent back to MainActivity as the answer to its
        // request.
        shadowOf(main).receiveResult(request.intent, shadowOf(chooser.get()).getResultCode(), shadowOf(chooser.get()).getResultIntent());

        Drawable background = main.findViewById(R.id.car_image_view).getBackground();
        assertEquals(R.mipmap.select_truck_white, shadowOf(background).getCreatedFromResId());
        // The saved car type is compared with the chooser's constant; 1 is only the default
        // getData returns when nothing is saved.
        assertEquals(CarSelectedActivity.TRUCKIMAGE, SharedPreferencesUtil.getData(app, "carType", 1));
    }

    @Test
    public void helpDialogOpensAndCloses() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.help_image);
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof HelpDialog);
        assertTrue(dialog.isShowing());
        click(dialog, R.id.close_image);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void keyPressOpensTheExitDialogAndCancelClosesIt() {
        Activity main = start(MainActivity.class);
        // Calls onKeyDown directly with Back, which must show the exit dialog rather than close
        // the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        click(dialog, R.id.cancelBt);
        assertFalse(dialog.isShowing());
    }
}
