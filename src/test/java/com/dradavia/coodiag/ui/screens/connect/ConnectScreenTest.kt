/*
 * Tests the connect flow end to end through `MainActivity`. With the stub adapter attached over
 * Bluetooth classic, the test taps the connect menu entry, the Bluetooth option and the adapter's
 * name. It then waits until the home screen shows both the diagnosis menu entry and the connected
 * status, and checks that the shared session is connected. After each test the connection monitor
 * is stopped and the session disconnected, so neither carries into the next test.
 */
package com.dradavia.coodiag.ui.screens.connect

import android.view.View
import com.dradavia.coodiag.MainActivity
import com.dradavia.coodiag.R
import com.dradavia.coodiag.awaitShown
import com.dradavia.coodiag.core.session.ObdConnectionMonitor
import com.dradavia.coodiag.core.session.ObdRuntimeSession
import com.dradavia.coodiag.tap
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.device.Device
import stubs.device.RfcommDeviceShadow
import stubs.device.RfcommSocketShadow

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RfcommDeviceShadow::class, RfcommSocketShadow::class])
class ConnectScreenTest {
    @After
    fun disconnect() {
        ObdConnectionMonitor.stop()
        ObdRuntimeSession.INSTANCE.disconnect()
    }

    @Test
    fun pairedBluetoothAdapterConnectsAndHomeSaysConnected() {
        Device.attach(Device.GENERIC, Device.Transport.BLUETOOTH)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.findViewById<View>(android.R.id.content)!!
        tap(root, activity.getString(R.string.menu_connect))
        tap(root, activity.getString(R.string.connect_bt))
        // The name the stub adapter reports, the same as in the BLE test.
        tap(root, "V011 OBDII")

        // Both texts must be on screen, the menu entry and the connected status.
        awaitShown(root, activity.getString(R.string.menu_diagnosis), activity.getString(R.string.status_connected))
        assertTrue(ObdRuntimeSession.INSTANCE.connected)
    }
}
