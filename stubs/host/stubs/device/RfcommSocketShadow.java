// Stand-in for the RFCOMM socket of the Bluetooth adapter: a Robolectric shadow whose streams go to the device.
package stubs.device;

import android.bluetooth.BluetoothSocket;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

/** A socket made by {@link RfcommDeviceShadow} for the attached adapter; any other socket behaves as Robolectric's. */
@Implements(BluetoothSocket.class)
public class RfcommSocketShadow extends ShadowBluetoothSocket {
    SerialLink link;

    @Implementation
    @Override
    protected InputStream getInputStream() {
        return link != null ? link.input : super.getInputStream();
    }

    @Implementation
    @Override
    protected OutputStream getOutputStream() {
        return link != null ? link.output : super.getOutputStream();
    }

    @Implementation
    @Override
    protected void close() throws IOException {
        super.close();
        if (link != null) link.close();
    }
}
