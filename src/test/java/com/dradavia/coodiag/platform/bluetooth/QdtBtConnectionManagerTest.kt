package com.dradavia.coodiag.platform.bluetooth

import com.dradavia.coodiag.core.session.ObdRuntimeSession
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.device.Device
import stubs.device.RfcommDeviceShadow
import stubs.device.RfcommSocketShadow

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RfcommDeviceShadow::class, RfcommSocketShadow::class])
class QdtBtConnectionManagerTest {
    @After
    fun disconnect() = ObdRuntimeSession.INSTANCE.disconnect()

    @Test
    fun pairedAdapterConnectsAndAnswersTheQuickTest() {
        Device.attach(Device.GENERIC, Device.Transport.BLUETOOTH)
        val candidate = runBlocking { BluetoothClassicScanner().scan(RuntimeEnvironment.getApplication()) }.single()

        val result = QdtBtConnectionManager().connectAndTest(candidate)

        assertTrue(result.log.joinToString("\n"), result.success)
        assertTrue(ObdRuntimeSession.INSTANCE.connected)
        assertEquals(candidate.displayName, ObdRuntimeSession.INSTANCE.adapterName)
        assertTrue(result.log.contains("Name: V011 OBDII"))
        assertTrue(result.log.any { it.startsWith("0100 -> 4100") })
    }
}
