// Stand-in for the USB link to the pass-through adapter: a Robolectric shadow whose bulk transfers the device answers.
package stubs.device;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's own shadow takes every bulk transfer as a write; here an OUT transfer goes to the
 * adapter and an IN transfer waits for its answer. Connections to other devices behave as
 * Robolectric's.
 */
@Implements(UsbDeviceConnection.class)
public class UsbConnectionShadow extends ShadowUsbDeviceConnection {
    static final Map<String, Vehicle> served = new HashMap<>();

    @RealObject
    private UsbDeviceConnection connection;
    private OpenPortAdapter adapter;

    @Resetter
    public static void reset() {
        served.clear();
    }

    private OpenPortAdapter adapter() {
        if (adapter == null) {
            UsbDevice device = ReflectionHelpers.getField(connection, "mDevice");
            Vehicle vehicle = device == null ? null : served.get(device.getDeviceName());
            if (vehicle != null) adapter = new OpenPortAdapter(vehicle);
        }
        return adapter;
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        OpenPortAdapter target = adapter();
        if (target == null) return super.bulkTransfer(endpoint, buffer, offset, length, timeout);
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            target.write(buffer, offset, length);
            return length;
        }
        return target.read(buffer, offset, length, timeout);
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }
}
