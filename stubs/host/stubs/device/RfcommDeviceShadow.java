// Stand-in for the paired Bluetooth adapter's RFCOMM service: a Robolectric shadow that gives each connect a socket served by the device.
package stubs.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/** Every socket asked of an attached adapter is new and joined to a fresh ELM327 over the device's vehicle. */
@Implements(BluetoothDevice.class)
public class RfcommDeviceShadow extends ShadowBluetoothDevice {
    static final Map<String, Vehicle> served = new HashMap<>();
    static final Map<String, BluetoothSocket> lastSocket = new HashMap<>();

    @RealObject
    private BluetoothDevice device;

    @Resetter
    public static void reset() {
        ShadowBluetoothDevice.reset();
        served.clear();
        lastSocket.clear();
    }

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        Vehicle vehicle = served.get(device.getAddress());
        return vehicle == null ? super.createRfcommSocketToServiceRecord(uuid) : socket(vehicle);
    }

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        Vehicle vehicle = served.get(device.getAddress());
        return vehicle == null ? reflector(DeviceReflector.class, device).createInsecureRfcommSocketToServiceRecord(uuid) : socket(vehicle);
    }

    @ForType(BluetoothDevice.class)
    private interface DeviceReflector {
        @Direct
        BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException;
    }

    private BluetoothSocket socket(Vehicle vehicle) {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ((RfcommSocketShadow) Shadow.extract(socket)).link = new SerialLink(new Elm327(vehicle));
        lastSocket.put(device.getAddress(), socket);
        return socket;
    }
}
