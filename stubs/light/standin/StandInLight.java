/*
 * Stand-in for the vehicle light controller, a Bluetooth LE device that these machines lack. It
 * plugs into Robolectric's Bluetooth shadows: it advertises under its name, offers the light's
 * GATT service when the app connects, reads each frame the app writes and answers on the notify
 * characteristic the way LightDevice reads the answers, keeping the light's state as it goes.
 */
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class StandInLight {
    public static final UUID SERVICE = UUID.fromString("00000590-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("00000591-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("00000592-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * The timer value that means no timer is set.
     */
    private static final int NO_TIMER = 2881;

    private final String name;
    private final String address;
    /**
     * The password as the frames carry it: one byte a digit, zero padded.
     */
    private String password;
    /**
     * Bit k is channel k + 1.
     */
    private int channels = 0;
    private int brightness = 255;
    private int onTime = 0;
    private int offTime = 0;
    private int timer = NO_TIMER;
    private int lowVoltage = 105;
    /**
     * Every frame the app wrote, in hex, oldest first.
     */
    public final List<String> received = new ArrayList<>();

    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private boolean notifying = false;

    public StandInLight(String name, String address, String password) {
        this.name = name;
        this.address = address;
        this.password = content(digits(password));
    }

    /**
     * Makes the light known under its name, found by the next LE scan and heard by the scans
     * running now.
     */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(this::accept);
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        ScanResult result = new ScanResult(device, null, -50, 0);
        scanner.addScanResult(result);
        for (ScanCallback scan : scanner.getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        notifying = false;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notifyCharacteristic = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIGURATION,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyCharacteristic);

        ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notifyCharacteristic);
        appCallback = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                appCallback.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                appCallback.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                byte[] value = descriptor.getValue();
                notifying = Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                        || Arrays.equals(value, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                appCallback.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                if (gatt != StandInLight.this.gatt) {
                    // Written on a dropped connection: the light hears only its live one.
                    return;
                }
                String frame = hex(characteristic.getValue());
                received.add(frame);
                appCallback.onCharacteristicWrite(gatt, characteristic, status);
                answer(frame);
            }
        });
        shadowGatt.notifyConnection(address);
    }

    /**
     * Reads a frame "AA" tag content "FF", acts on it and answers where the light does.
     */
    private void answer(String frame) {
        if (!frame.startsWith("AA") || !frame.endsWith("FF") || frame.length() < 8) {
            return;
        }
        String tag = frame.substring(2, 4);
        String content = frame.substring(4, frame.length() - 2);
        switch (tag) {
            case "F1":
                send("BBF1" + (content.equals(password) ? "01" : "00"));
                break;
            case "F2":
                password = content;
                send("BBF201");
                break;
            case "F3":
                int channel = number(content, 0, 2);
                if (channel == 0xF0) {
                    channels = 0;
                } else if (number(content, 2, 4) == 1) {
                    channels |= 1 << (channel - 1);
                } else {
                    channels &= ~(1 << (channel - 1));
                }
                break;
            case "FA":
                channels |= 0x0F;
                break;
            case "F4":
                brightness = number(content, 2, 4);
                break;
            case "F5":
                onTime = number(content, 2, 6);
                offTime = number(content, 6, 10);
                break;
            case "F6":
                lowVoltage = number(content, 0, 4);
                send("BBF6" + word(lowVoltage));
                break;
            case "F8":
                timer = number(content, 0, 4);
                send("BBF8" + word(timer));
                break;
            case "F9":
                send("BBF9" + String.format("%02X%02X", channels & 0xFF, brightness) + word(onTime) + word(offTime)
                        + word(timer) + word(lowVoltage));
                break;
            default:
                break;
        }
    }

    /**
     * Sends the battery report: voltage in millivolts, fault byte (0 for none) and the channel
     * mask.
     */
    public void reportVoltage(int millivolts, int fault) {
        send("BBFA" + word(millivolts) + String.format("%02X%02X", fault, channels & 0xFF));
    }

    /**
     * Drops the connection, as a light does when it loses power.
     */
    public void disconnect() {
        ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        gatt = null;
        notifying = false;
        shadowGatt.notifyDisconnection(address);
    }

    /**
     * Puts the light in a state, as its own switches or an earlier session would leave it; bit k
     * of channels is channel k + 1.
     */
    public void set(int channels, int brightness, int onTime, int offTime) {
        this.channels = channels;
        this.brightness = brightness;
        this.onTime = onTime;
        this.offTime = offTime;
    }

    public boolean isOn(int channel) {
        return (channels & (1 << (channel - 1))) != 0;
    }

    private void send(String hex) {
        if (!notifying) {
            return;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        notifyCharacteristic.setValue(bytes);
        appCallback.onCharacteristicChanged(gatt, notifyCharacteristic);
    }

    private static String digits(String password) {
        StringBuilder builder = new StringBuilder();
        for (char digit : password.toCharArray()) {
            builder.append(String.format("%02X", digit - '0'));
        }
        return builder.toString();
    }

    private static String content(String hex) {
        StringBuilder builder = new StringBuilder(hex);
        while (builder.length() < 16) {
            builder.append('0');
        }
        return builder.toString();
    }

    private static int number(String hex, int start, int end) {
        return Integer.parseInt(hex.substring(start, end), 16);
    }

    private static String word(int value) {
        return String.format("%04X", value & 0xFFFF);
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
