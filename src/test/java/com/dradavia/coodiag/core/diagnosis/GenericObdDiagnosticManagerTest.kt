/*
 * Drives the generic diagnostic manager end to end, once over Bluetooth and once over USB, against
 * a test vehicle attached through Device. Each test attaches the vehicle, scans, then connects and
 * tests the adapter before it builds the manager, so the manager works on the session that
 * connection opened. Servers.start runs before each test. The After step disconnects the shared
 * ObdRuntimeSession so the next test starts unconnected.
 */
package com.dradavia.coodiag.core.diagnosis

import com.dradavia.coodiag.core.session.ObdRuntimeSession
import com.dradavia.coodiag.platform.bluetooth.BluetoothClassicScanner
import com.dradavia.coodiag.platform.bluetooth.QdtBtConnectionManager
import com.dradavia.coodiag.platform.usb.QdtUsbConnectionManager
import com.dradavia.coodiag.platform.usb.UsbAdapterScanner
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.device.Device
import stubs.device.RfcommDeviceShadow
import stubs.device.RfcommSocketShadow
import stubs.device.UsbConnectionShadow
import stubs.servers.Servers

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RfcommDeviceShadow::class, RfcommSocketShadow::class, UsbConnectionShadow::class])
class GenericObdDiagnosticManagerTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun servers() = Servers.start()

    @After
    fun disconnect() = ObdRuntimeSession.INSTANCE.disconnect()

    @Test
    fun clearRefusedByTheEcuReportsFailureAndLeavesTheCodes() {
        // Starts from the generic vehicle's JSON and adds refuseClear, so the clear request fails
        // while the vehicle keeps its codes.
        val vehicle = JSONObject(File(Device.GENERIC).readText()).put("refuseClear", true)
        // Device.attach takes a path, so the changed vehicle is written to a temporary file that
        // is deleted when the JVM exits.
        val file = File.createTempFile("refusing-clear", ".json").apply { deleteOnExit(); writeText(vehicle.toString()) }
        Device.attach(file.path, Device.Transport.BLUETOOTH)
        // single() fails the test unless the scan finds exactly one candidate.
        val candidate = runBlocking { BluetoothClassicScanner().scan(context) }.single()
        assertTrue(QdtBtConnectionManager().connectAndTest(candidate).success)
        val manager = GenericObdDiagnosticManager(context)

        // A refused clear must make clearDtcs return false rather than throw.
        assertFalse(runBlocking { manager.clearDtcs() })

        // Reading the codes again shows nothing was cleared: the same one stored and one pending
        // code.
        val after = runBlocking { manager.runDtcOnlyDiagnosis() }
        assertEquals(listOf("P0133"), after.storedDtcs)
        assertEquals(listOf("P0171"), after.pendingDtcs)
    }

    @Test
    fun quickDiagnosisOverTheUsbTransportReadsTheCodes() {
        Device.attach(Device.GENERIC, Device.Transport.USB)
        val candidate = runBlocking { UsbAdapterScanner().scan(context) }.single()
        assertTrue(QdtUsbConnectionManager(context).connectAndTest(candidate).success)

        // The quick diagnosis reads the same codes over USB that the Bluetooth test reads.
        val result = runBlocking { GenericObdDiagnosticManager(context).runQuickDiagnosis() }

        assertEquals(listOf("P0133"), result.storedDtcs)
        assertEquals(listOf("P0171"), result.pendingDtcs)
    }
}
