package xyz.dranolor.opticontrol.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * STAND-IN for the ten-channel switch box, a Bluetooth LE device that is not here. It plays the
 * box's side of the link under Robolectric, whose Bluetooth shadows play the phone's: it is found
 * by a scan, accepts the GATT connection, offers the Nordic UART Service (or, when asked, a
 * service without it), reads the "\r\n"-ended lines written to RX, keeps the ten channels' state,
 * function and image, and answers with "*"-ended frames notified on TX, at most 20 bytes each as
 * a BLE link carries them.
 */
public class StandInBox {

    public static final String NAME = "OptiControl box";
    private static final UUID UART = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final int NOTIFICATION_BYTES = 20;

    public final String address;
    private final boolean uart;
    /**
     * Every line the box has read, in order, without its "\r\n".
     */
    public final List<String> received = new ArrayList<>();
    /**
     * Per channel 1..10: on/off "0"/"1", function "0" toggle or "1" hold, image number.
     */
    public final String[] on = new String[11], function = new String[11], image = new String[11];
    private String password;
    private boolean loggedIn;
    private BluetoothGatt link;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic tx;
    private boolean notifying;
    private final StringBuilder input = new StringBuilder();

    /**
     * A box at this address; uart false gives one without the UART service.
     */
    public StandInBox(String address, boolean uart) {
        this.address = address;
        this.uart = uart;
        Arrays.fill(on, "0");
        Arrays.fill(function, "0");
        Arrays.fill(image, "0");
    }

    /**
     * Puts the box in range: a scan finds it under its name and address, and it accepts a GATT
     * connection. Bluetooth has to be on.
     */
    void inRange() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
    }

    public boolean isConnected() {
        return link != null;
    }

    /**
     * The box drops the link, as when it goes out of range or is switched off.
     */
    public void dropLink() {
        shadowOf(link).notifyDisconnection(address);
    }

    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt phone = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(uart ? UART : BATTERY, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        if (uart) {
            service.addCharacteristic(new BluetoothGattCharacteristic(RX,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
            tx = new BluetoothGattCharacteristic(TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            tx.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(tx);
            phone.allowCharacteristicNotification(tx);
        }
        phone.addDiscoverableService(service);
        app = phone.getGattCallback();
        // The box sits between the phone's GATT and the app's callback: it sees what the phone
        // writes and hands on the link's events.
        phone.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    link = gatt;
                } else {
                    link = null;
                    loggedIn = false;
                    notifying = false;
                    input.setLength(0);
                }
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                app.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                app.onCharacteristicWrite(gatt, characteristic, status);
                if (link != null && RX.equals(characteristic.getUuid())) read(characteristic.getValue());
            }
        });
        // The radio answers after connectGatt has returned.
        new Handler(Looper.getMainLooper()).post(() -> phone.notifyConnection(address));
    }

    private void read(byte[] bytes) {
        input.append(new String(bytes, StandardCharsets.UTF_8));
        for (int end; (end = input.indexOf("\r\n")) >= 0; input.delete(0, end + 2)) {
            String line = input.substring(0, end);
            received.add(line);
            answer(line);
        }
    }

    private void answer(String line) {
        if (line.equals("CC")) {
            password = String.valueOf(100000 + new Random().nextInt(900000));
            send("PP " + password + "*");
        } else if (line.startsWith("PP ")) {
            loggedIn = password != null && line.substring(3).equals(password);
        } else if (line.equals("SS") && loggedIn) {
            StringBuilder state = new StringBuilder();
            for (int n = 1; n <= 10; n++) state.append("CH").append(n).append(' ').append(on[n]).append('*');
            for (int n = 1; n <= 10; n++) state.append("H ").append(n).append(' ').append(function[n]).append('*');
            for (int n = 1; n <= 10; n++) state.append("M ").append(n).append(' ').append(image[n]).append('*');
            send(state.toString());
        } else if (line.length() > 3 && line.charAt(2) == ' ' && Character.isDigit(line.charAt(1))) {
            int n = line.charAt(1) == '0' ? 10 : line.charAt(1) - '0';
            String value = line.substring(3);
            switch (line.charAt(0)) {
                case 'C':
                    on[n] = value;
                    break;
                case 'H':
                    function[n] = value;
                    break;
                case 'M':
                    image[n] = value;
                    break;
            }
        }
    }

    /**
     * Notifies the text on TX in pieces of at most 20 bytes, once the phone has switched TX
     * notifications on.
     */
    public void send(String text) {
        final BluetoothGatt gatt = link;
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (int start = 0; start < bytes.length; start += NOTIFICATION_BYTES) {
            final byte[] piece = Arrays.copyOfRange(bytes, start, Math.min(bytes.length, start + NOTIFICATION_BYTES));
            new Handler(Looper.getMainLooper()).post(() -> {
                if (notifying && link == gatt) {
                    tx.setValue(piece);
                    app.onCharacteristicChanged(gatt, tx, piece);
                }
            });
        }
    }
}
