/*
 * Checks how a lost adapter connection is handled. Over BLE, the test drives MainActivity through
 * the connect screens, drops the device, and expects the app to show not connected again. Over
 * Bluetooth Classic, ObdConnectionMonitor runs on the test's own scope and must reconnect after a
 * drop. The After step stops the monitor, cancels the scope and disconnects the shared session, in
 * that order.
 */
package com.dradavia.coodiag.core.session

import android.view.View
import com.dradavia.coodiag.MainActivity
import com.dradavia.coodiag.R
import com.dradavia.coodiag.awaitShown
import com.dradavia.coodiag.platform.bluetooth.BluetoothClassicScanner
import com.dradavia.coodiag.platform.bluetooth.QdtBtConnectionManager
import com.dradavia.coodiag.tap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.device.Device
import stubs.device.RfcommDeviceShadow
import stubs.device.RfcommSocketShadow

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RfcommDeviceShadow::class, RfcommSocketShadow::class])
class ObdConnectionMonitorTest {
    /**
     * The monitor runs on this IO scope, so its work runs apart from the thread that runs the
     * test.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    @After
    fun stop() {
        ObdConnectionMonitor.stop()
        scope.cancel()
        ObdRuntimeSession.INSTANCE.disconnect()
    }

    @Test
    fun lostBleAdapterTakesTheAppHomeNotConnected() {
        val device = Device.attach(Device.GENERIC, Device.Transport.BLE)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.findViewById<View>(android.R.id.content)!!
        // Goes through the UI: open connect, choose BLE, then pick the device listed by its name.
        tap(root, activity.getString(R.string.menu_connect))
        tap(root, activity.getString(R.string.connect_ble))
        tap(root, "V011 OBDII")
        // The connection counts as made only once both the diagnosis menu and the connected status
        // are shown.
        awaitShown(root, activity.getString(R.string.menu_diagnosis), activity.getString(R.string.status_connected))

        device.drop()

        // With the device gone, the status must change to not connected; awaitShown allows up to
        // 60 seconds for this.
        awaitShown(root, activity.getString(R.string.status_not_connected))
    }

    @Test
    fun droppedBluetoothSocketIsReconnected() {
        val device = Device.attach(Device.GENERIC, Device.Transport.BLUETOOTH)
        val candidate = runBlocking { BluetoothClassicScanner().scan(RuntimeEnvironment.getApplication()) }.single()
        assertTrue(QdtBtConnectionManager().connectAndTest(candidate).success)
        // onReconnected counts the latch down, and it may run on an IO thread.
        val reconnected = CountDownLatch(1)
        ObdConnectionMonitor.start(scope, onReconnected = { reconnected.countDown() }, onDisconnected = {})

        device.drop()

        // After the callback, the session must report connected and its Bluetooth connector must
        // be connected again.
        assertTrue(reconnected.await(20, TimeUnit.SECONDS))
        assertTrue(ObdRuntimeSession.INSTANCE.connected)
        assertTrue(ObdRuntimeSession.INSTANCE.bluetoothConnector!!.isConnected())
    }
}
