// Stand-in for a Bluetooth LE ELM327 adapter: advertised to the scan, serial GATT service FFE0/FFE1, answers by notification.
package stubs.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.SystemClock;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * The adapter advertises its name (and the FFE0 service) to every scan. A GATT connection is
 * accepted shortly after connectGatt; the serial characteristic FFE1 takes the app's writes and
 * sends the ELM327's answer back as notifications of at most 20 bytes, through the app's own
 * BluetoothGattCallback.
 */
final class BleLink {
    /**
     * Sets up a simulated BLE adapter for Robolectric. The constructor registers the device and
     * its scan result. accept builds the serial service when the app connects. Peripheral passes
     * the app's writes to an Elm327 and returns its answers. Connection events and answers run in
     * order on the single radio thread.
     */
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID SERIAL = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int NOTIFICATION_SIZE = 20;

    private final Vehicle vehicle;
    private final BluetoothDevice device;
    private final ExecutorService radio = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "device-ble");
        thread.setDaemon(true);
        return thread;
    });
    private BluetoothGatt gatt;

    BleLink(Vehicle vehicle, BluetoothAdapter adapter, String name) {
        this.vehicle = vehicle;
        device = adapter.getRemoteDevice(vehicle.adapter.optString("bleAddress", "C4:BE:84:20:11:0E"));
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadow.setGattConnectionInterceptor(this::accept);
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        byte[] advertisement = Vehicle.concat(Vehicle.bytes(0x02, 0x01, 0x06, nameBytes.length + 1, 0x09), nameBytes,
                Vehicle.bytes(0x03, 0x03, 0xE0, 0xFF));
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(advertisement), -58, SystemClock.elapsedRealtimeNanos()));
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = Shadow.extract(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic serial = new BluetoothGattCharacteristic(SERIAL,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        serial.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(serial);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(serial);
        // Answers reach the app even if it never writes the CCCD descriptor, unlike a real
        // adapter, which notifies only once that descriptor is enabled.
        shadow.setGattCallback(new Peripheral(shadow.getGattCallback(), new Elm327(vehicle), serial));
        radio.execute(() -> {
            SystemClock.sleep(20);
            shadow.notifyConnection(device.getAddress());
        });
    }

    /** The link goes down as if the adapter lost power. */
    void drop() {
        if (gatt == null) return;
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        radio.execute(() -> shadow.notifyDisconnection(device.getAddress()));
    }

    /** Hands every GATT event on to the app's callback; a write to the serial characteristic goes to the ELM327. */
    private final class Peripheral extends BluetoothGattCallback {
        private final BluetoothGattCallback app;
        private final Elm327 elm;
        private final BluetoothGattCharacteristic serial;

        Peripheral(BluetoothGattCallback app, Elm327 elm, BluetoothGattCharacteristic serial) {
            this.app = app;
            this.elm = elm;
            this.serial = serial;
        }

        /**
         * Only the five overridden events reach the app; a characteristic read or any other
         * callback stops at BluetoothGattCallback's empty default.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            app.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] written = characteristic.getValue() == null ? new byte[0] : characteristic.getValue().clone();
            app.onCharacteristicWrite(gatt, characteristic, status);
            if (!characteristic.getUuid().equals(SERIAL)) return;
            radio.execute(() -> {
                byte[] answer = elm.receive(written, 0, written.length);
                for (int offset = 0; offset < answer.length; offset += NOTIFICATION_SIZE) {
                    app.onCharacteristicChanged(gatt, serial, Arrays.copyOfRange(answer, offset, Math.min(answer.length, offset + NOTIFICATION_SIZE)));
                }
            });
        }
    }
}
