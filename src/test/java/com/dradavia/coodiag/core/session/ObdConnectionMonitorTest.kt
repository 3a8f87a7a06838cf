package com.dradavia.coodiag.core.session

import com.dradavia.coodiag.platform.ble.BleScanner
import com.dradavia.coodiag.platform.ble.QdtBleConnectionManager
import com.dradavia.coodiag.platform.bluetooth.BluetoothClassicScanner
import com.dradavia.coodiag.platform.bluetooth.QdtBtConnectionManager
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubs.device.Device
import stubs.device.RfcommDeviceShadow
import stubs.device.RfcommSocketShadow

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RfcommDeviceShadow::class, RfcommSocketShadow::class])
class ObdConnectionMonitorTest {
    private val scope = CoroutineScope(Dispatchers.IO)

    @After
    fun stop() {
        ObdConnectionMonitor.stop()
        scope.cancel()
        ObdRuntimeSession.INSTANCE.disconnect()
    }

    @Test
    fun droppedBluetoothSocketIsReconnected() {
        val device = Device.attach(Device.GENERIC, Device.Transport.BLUETOOTH)
        val candidate = runBlocking { BluetoothClassicScanner().scan(RuntimeEnvironment.getApplication()) }.single()
        assertTrue(QdtBtConnectionManager().connectAndTest(candidate).success)
        val reconnected = CountDownLatch(1)
        ObdConnectionMonitor.start(scope, onReconnected = { reconnected.countDown() }, onDisconnected = {})

        device.drop()

        assertTrue(reconnected.await(20, TimeUnit.SECONDS))
        assertTrue(ObdRuntimeSession.INSTANCE.connected)
        assertTrue(ObdRuntimeSession.INSTANCE.bluetoothConnector!!.isConnected())
    }

    @Test
    fun droppedBleLinkEndsTheConnection() {
        val device = Device.attach(Device.GENERIC, Device.Transport.BLE)
        val context = RuntimeEnvironment.getApplication()
        val scan = scope.async { BleScanner().scan(context) }
        while (!scan.isCompleted) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
        assertTrue(runBlocking { QdtBleConnectionManager(context).connectAndTest(scan.await().single()) }.success)
        val disconnected = CountDownLatch(1)
        ObdConnectionMonitor.start(scope, onReconnected = {}, onDisconnected = { disconnected.countDown() })

        device.drop()

        assertTrue(disconnected.await(20, TimeUnit.SECONDS))
        assertFalse(ObdRuntimeSession.INSTANCE.connected)
    }
}
