/*
 * Checks rules that sit below the screens. DeviceDB must update rather than duplicate a saved
 * light and leave no database open. The two scan callbacks must pass a device to their
 * FindDeviceCallback only when its name matches the filter. DeviceConnectedBus must keep one
 * device per address. The scan tests build callbacks around recorder, which appends each passed
 * device's name to found, so the asserts compare found with the expected names in order.
 */
package com.vellenia.headlight;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanResult;
import android.database.sqlite.SQLiteDatabase;

import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.blelibrary.FindDeviceCallback;
import com.vellenia.blelibrary.ScanCallback_4_3;
import com.vellenia.blelibrary.ScanCallback_5_0;
import com.vellenia.headlight.db.DeviceDB;
import com.vellenia.headlight.device.LightDevice;
import com.vellenia.headlight.entity.DeviceInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the jobs rest on beside the protocol: saving lights, filtering scans and holding the
 * connected device.
 */
public class StorageAndScanRulesTest extends AppTestBase {
    /**
     * JUnit creates a new instance for each test, so found starts empty in every test.
     */
    private final List<String> found = new ArrayList<>();

    @Test
    public void savingALightTwiceUpdatesItsRow() {
        saveLight("First", "111111");
        saveLight("Second", "222222");
        Map<String, DeviceInfo> saved = new DeviceDB(app).queryData();
        assertEquals(1, saved.size());
        assertEquals("Second", saved.get(MAC).getName());
        assertEquals("222222", saved.get(MAC).getPassword());
        // getActiveDatabases is a hidden static method of SQLiteDatabase reached by reflection.
        // None of the databases it lists may still be open after saving and querying.
        List<SQLiteDatabase> databases = ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases");
        assertTrue(databases.stream().noneMatch(SQLiteDatabase::isOpen));
    }

    private BluetoothDevice device(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /**
     * findDevices does nothing, so only devices passed one at a time end up in found.
     */
    private final FindDeviceCallback recorder = new FindDeviceCallback() {
        @Override
        public void findDevices(List<BluetoothDevice> devices) {
        }

        @Override
        public void findDevice(BluetoothDevice device) {
            found.add(device.getName());
        }
    };

    @Test
    public void scanPassesOnlyExactTrimmedNamesAndAnyNameWithoutFilter() {
        ScanCallback_5_0 filtered = new ScanCallback_5_0(new String[]{"BLAZER WMS"}, recorder);
        for (BluetoothDevice device : new BluetoothDevice[]{device("00:00:00:00:00:01", " BLAZER WMS "),
                device("00:00:00:00:00:02", "blazer wms"), device("00:00:00:00:00:03", null)}) {
            // The asserts show that only the name padded with spaces passes the filter. The
            // lowercase name and the null name are dropped.
            filtered.onScanResult(1, new ScanResult(device, null, -50, 0));
        }
        assertEquals(List.of(" BLAZER WMS "), found);
        // Built without names, the callback passes any device.
        new ScanCallback_5_0(recorder).onScanResult(1, new ScanResult(device("00:00:00:00:00:04", "Other"), null, -50, 0));
        assertEquals(List.of(" BLAZER WMS ", "Other"), found);
    }

    @Test
    public void legacyScanFiltersTheSameWay() {
        ScanCallback_4_3 filtered = new ScanCallback_4_3(new String[]{"BLAZER WMS"}, recorder);
        filtered.onLeScan(device("00:00:00:00:00:01", " BLAZER WMS "), -50, null);
        // "BLAZER" alone is only a prefix of the filter name, so it is dropped.
        filtered.onLeScan(device("00:00:00:00:00:02", "BLAZER"), -50, null);
        filtered.onLeScan(device("00:00:00:00:00:03", null), -50, null);
        assertEquals(List.of(" BLAZER WMS "), found);
    }

    @Test
    public void busKeepsTheFirstDeviceForAnAddress() {
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(device(MAC, "BLAZER LINK II"));
        LightDevice first = new LightDevice(app, gatt);
        DeviceConnectedBus bus = DeviceConnectedBus.getInstance(app);
        bus.addDevice(first);
        // Both devices wrap the same gatt and so share MAC. The second add leaves the first device
        // in place and the count at one.
        bus.addDevice(new LightDevice(app, gatt));
        assertSame(first, bus.getDevice(MAC));
        assertEquals(1, bus.getSize());
    }
}
