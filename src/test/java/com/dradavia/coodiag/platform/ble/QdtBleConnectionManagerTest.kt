/*
 * Tests the BLE scanner and `QdtBleConnectionManager.connectAndTest` against the stub device
 * attached over BLE. A healthy adapter connects and leaves the shared `ObdRuntimeSession`
 * connected. An adapter that answers its init commands with question marks is refused and leaves
 * the session disconnected. `scan` runs the scanner on the IO dispatcher while the test thread
 * turns the main looper. After each test the singleton session is disconnected so no state carries
 * into the next test.
 */
package com.dradavia.coodiag.platform.ble

import com.dradavia.coodiag.core.adapter.AdapterCandidate
import com.dradavia.coodiag.core.session.ObdRuntimeSession
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.device.Device

@RunWith(RobolectricTestRunner::class)
class QdtBleConnectionManagerTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun disconnect() = ObdRuntimeSession.INSTANCE.disconnect()

    /** The scan's timers run on the main looper, which the test thread turns meanwhile. */
    private fun scan(): List<AdapterCandidate> {
        // The scan runs off the test thread because that thread must keep turning the looper the
        // scan's timers are posted to.
        val scan = CoroutineScope(Dispatchers.IO).async { BleScanner().scan(context) }
        while (!scan.isCompleted) {
            // Each pass advances the looper's clock by 50 ms so delayed posts come due, and the
            // short sleep lets the IO thread progress.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
        // The scan has already completed, so this returns at once, rethrowing if the scan failed.
        return runBlocking { scan.await() }
    }

    @Test
    fun scanListsTheAdapterAndConnectReachesConnected() {
        Device.attach(Device.GENERIC, Device.Transport.BLE)
        // `single()` fails the test if the scan found no adapter or more than one.
        val candidate = scan().single()
        assertEquals("V011 OBDII", candidate.originalName)

        val result = runBlocking { QdtBleConnectionManager(context).connectAndTest(candidate) }

        // The connection log is the failure message, so a failed connect shows every step.
        assertTrue(result.log.joinToString("\n"), result.success)
        assertTrue(ObdRuntimeSession.INSTANCE.connected)
        assertEquals("QDT BLE", ObdRuntimeSession.INSTANCE.adapterName)
        // The log names the GATT service that the manager used.
        assertTrue(result.log.contains("Service: 0000ffe0-0000-1000-8000-00805f9b34fb"))
    }

    @Test
    fun adapterAnsweringItsInitWithQuestionMarksIsRefused() {
        // Copies the generic vehicle file with `adapter.refuseInit` set, writes it to a temporary
        // file that is deleted when the JVM exits, and attaches that file instead.
        val vehicle = JSONObject(File(Device.GENERIC).readText())
        vehicle.getJSONObject("adapter").put("refuseInit", true)
        val file = File.createTempFile("refusing-adapter", ".json").apply { deleteOnExit(); writeText(vehicle.toString()) }
        Device.attach(file.path, Device.Transport.BLE)

        val result = runBlocking { QdtBleConnectionManager(context).connectAndTest(scan().single()) }

        assertFalse(result.log.joinToString("\n"), result.success)
        assertFalse(ObdRuntimeSession.INSTANCE.connected)
        // The log records each command with its reply, here `ATI` answered by `?`.
        assertTrue(result.log.contains("ATI -> ?"))
    }
}
