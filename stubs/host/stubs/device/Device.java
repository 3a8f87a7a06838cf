// Stand-in for the diagnosis adapter and the vehicle behind it, attached to the app through Robolectric's Bluetooth, BLE and USB shadows.
package stubs.device;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device: one vehicle (a vehicle file) behind an adapter the app can reach as a paired
 * Bluetooth device, a Bluetooth LE device found by the scan, and a USB device 0403:CC4D. The test
 * class or the start must name the shadows: {@code @Config(shadows = {RfcommDeviceShadow.class,
 * RfcommSocketShadow.class, UsbConnectionShadow.class})}. Attaching also grants the Bluetooth and
 * location permissions, as the user would.
 */
public final class Device {
    /** The generic OBD motorcycle. */
    public static final String GENERIC = "stubs/host/vehicles/generic-obd.json";
    /** The vehicle the CFMOTO 800NK profile recognises. */
    public static final String CFMOTO_800NK = "stubs/host/vehicles/cfmoto-800nk.json";
    /** The vehicles the M3C and M4C profiles recognise, with their service routines. */
    public static final String M3C = "stubs/host/vehicles/m3c-tpi.json";
    public static final String M4C = "stubs/host/vehicles/m4c-4s.json";

    public enum Transport { BLUETOOTH, BLE, USB }

    public final Vehicle vehicle;
    private String bluetoothAddress;
    private BleLink ble;
    private UsbDevice usb;

    private Device(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    /** Attaches the vehicle of [vehicleFile] (a path, or a name in stubs/host/vehicles) through each of [kinds]. */
    public static Device attach(String vehicleFile, Transport... kinds) {
        Device device = new Device(Vehicle.load(resolve(vehicleFile)));
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Shadows.shadowOf(adapter).setEnabled(true);
        String name = device.vehicle.adapter.optString("name", "V011 OBDII");
        for (Transport kind : kinds) {
            if (kind == Transport.BLUETOOTH) device.attachBluetooth(adapter, name);
            if (kind == Transport.BLE) device.ble = new BleLink(device.vehicle, adapter, name);
            if (kind == Transport.USB) device.attachUsb(app);
        }
        return device;
    }

    public static Device attachAll(String vehicleFile) {
        return attach(vehicleFile, Transport.values());
    }

    /**
     * The Bluetooth socket and the BLE link go down, as when the adapter loses power (a new connect works again),
     * and the USB device is detached, as when it is unplugged.
     */
    public void drop() throws IOException {
        BluetoothSocket socket = bluetoothAddress == null ? null : RfcommDeviceShadow.lastSocket.get(bluetoothAddress);
        if (socket != null) socket.close();
        if (ble != null) ble.drop();
        if (usb != null) Shadows.shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE)).removeUsbDevice(usb);
    }

    public UsbDevice usbDevice() {
        return usb;
    }

    private void attachBluetooth(BluetoothAdapter adapter, String name) {
        bluetoothAddress = vehicle.adapter.optString("bluetoothAddress", "00:1D:A5:68:98:8B");
        BluetoothDevice device = adapter.getRemoteDevice(bluetoothAddress);
        if (!(Shadow.extract(device) instanceof RfcommDeviceShadow)
                || !(Shadow.extract(Shadow.newInstanceOf(BluetoothSocket.class)) instanceof RfcommSocketShadow)) {
            throw new IllegalStateException("Bluetooth needs @Config(shadows = {RfcommDeviceShadow.class, RfcommSocketShadow.class})");
        }
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        shadow.setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>();
        if (adapter.getBondedDevices() != null) bonded.addAll(adapter.getBondedDevices());
        bonded.add(device);
        Shadows.shadowOf(adapter).setBondedDevices(bonded);
        RfcommDeviceShadow.served.put(bluetoothAddress, vehicle);
    }

    private void attachUsb(Application app) {
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface usbInterface = new UsbInterface(0, 0, "J2534", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        usbInterface.setEndpoints(new Parcelable[]{in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "J2534", 0x80, 250);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        String serial = vehicle.adapter.optString("usbSerial", "00000001");
        usb = new UsbDevice.Builder(vehicle.adapter.optString("usbDeviceName", "/dev/bus/usb/001/002"), 0x0403, 0xCC4D,
                0, 0, 0, vehicle.adapter.optString("usbManufacturer", "Tactrix Inc."), vehicle.adapter.optString("usbProduct", "OpenPort 2.0"),
                "1.00", new UsbConfiguration[]{configuration}, serial, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
        UsbDeviceConnection probe = ReflectionHelpers.callConstructor(UsbDeviceConnection.class, ReflectionHelpers.ClassParameter.from(UsbDevice.class, usb));
        if (!(Shadow.extract(probe) instanceof UsbConnectionShadow)) {
            throw new IllegalStateException("USB needs @Config(shadows = UsbConnectionShadow.class)");
        }
        Shadows.shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usb, true);
        UsbConnectionShadow.served.put(usb.getDeviceName(), vehicle);
    }

    private static File resolve(String vehicleFile) {
        File file = new File(vehicleFile);
        if (file.isFile()) return file;
        for (String name : new String[]{vehicleFile, vehicleFile + ".json"}) {
            File shipped = new File("stubs/host/vehicles", name);
            if (shipped.isFile()) return shipped;
        }
        throw new IllegalArgumentException("No vehicle file " + vehicleFile);
    }
}
