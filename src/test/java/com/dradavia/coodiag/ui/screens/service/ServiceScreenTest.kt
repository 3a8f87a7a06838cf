/*
 * Robolectric tests that attach a simulated vehicle from a JSON file, connect to it through the
 * app's BLE or Bluetooth Classic scanner and connection manager, and run the full generic OBD
 * diagnosis so that the ECU profile of the wanted family matches. Only then is ServiceScreen
 * shown; run picks a function, confirms it and polls for its result card, whose text the test
 * checks. Servers.start runs before each test. Afterwards the runtime session is disconnected and
 * the profile runtime reset, so the next test connects and matches from scratch.
 */
package com.dradavia.coodiag.ui.screens.service

import android.app.Activity
import android.view.View
import com.dradavia.coodiag.R
import com.dradavia.coodiag.core.diagnosis.GenericObdDiagnosticManager
import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId
import com.dradavia.coodiag.core.ecuprofile.EcuProfileRuntime
import com.dradavia.coodiag.core.session.DiagnosticSessionStore
import com.dradavia.coodiag.core.session.ObdRuntimeSession
import com.dradavia.coodiag.find
import com.dradavia.coodiag.platform.ble.BleScanner
import com.dradavia.coodiag.platform.ble.QdtBleConnectionManager
import com.dradavia.coodiag.platform.bluetooth.BluetoothClassicScanner
import com.dradavia.coodiag.platform.bluetooth.QdtBtConnectionManager
import com.dradavia.coodiag.texts
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubs.device.Device
import stubs.device.RfcommDeviceShadow
import stubs.device.RfcommSocketShadow
import stubs.device.UsbConnectionShadow
import stubs.servers.Servers
import unnamed.ComposeView

/** The service jobs: a matched M3C or M4C vehicle over BLE, Service opened, a function picked, confirmed, its result seen. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RfcommDeviceShadow::class, RfcommSocketShadow::class, UsbConnectionShadow::class])
class ServiceScreenTest {
    private val context = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun servers() = Servers.start()

    @After
    fun disconnect() {
        ObdRuntimeSession.INSTANCE.disconnect()
        EcuProfileRuntime.INSTANCE.reset()
    }

    /** Connects over BLE (or Bluetooth) and runs the full diagnosis, which matches the profile. */
    private fun diagnose(vehicleFile: String, transport: Device.Transport, family: EcuFamilyId) {
        Device.attach(vehicleFile, transport)
        val connected = if (transport == Device.Transport.BLE) {
            // The BLE scan runs on an IO thread while this thread turns the main looper in 50 ms
            // steps, so work the scan posts to the main thread still runs.
            val scan = CoroutineScope(Dispatchers.IO).async { BleScanner().scan(context) }
            while (!scan.isCompleted) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
                Thread.sleep(5)
            }
            // single() needs the scan to have found exactly one device and throws otherwise.
            runBlocking { QdtBleConnectionManager(context).connectAndTest(scan.await().single()) }.success
        } else {
            QdtBtConnectionManager().connectAndTest(runBlocking { BluetoothClassicScanner().scan(context) }.single()).success
        }
        assertTrue(connected)
        val diagnosis = runBlocking { GenericObdDiagnosticManager(context).runFullDiagnosis() }
        // On a wrong family the failure message is the diagnosis's raw log, one entry per line.
        assertEquals(diagnosis.rawLog.joinToString("\n"), family, DiagnosticSessionStore.currentProfileMatchForActiveConnection()?.familyId)
    }

    private fun vehicleWith(vehicleFile: String, change: (JSONObject) -> Unit): String {
        val vehicle = JSONObject(File(vehicleFile).readText()).also(change)
        // The changed vehicle goes to a temp file that is removed when the JVM exits; its path is
        // passed to diagnose just like Device.M3C.
        return File.createTempFile("service-vehicle", ".json").apply { deleteOnExit(); writeText(vehicle.toString()) }.path
    }

    private fun showService(): ComposeView {
        val view = ComposeView(activity)
        activity.setContentView(view)
        // The callback passed to ServiceScreen is an empty lambda; one idle pass lets main-thread
        // work posted during composition run before the view is searched.
        view.setContent { _, _ -> ServiceScreen {} }
        ShadowLooper.idleMainLooper()
        return view
    }

    private fun click(view: View, text: String) {
        // Where find gives null, this fails at once and lists every text on screen.
        var target = find(view, text) ?: throw AssertionError("no \"$text\" in ${texts(view)}")
        // Climbs to the nearest clickable ancestor, since the text's own view need not take
        // clicks.
        while (!target.isClickable) target = target.parent as View
        target.performClick()
        ShadowLooper.idleMainLooper()
    }

    /** Turns the main looper, its clock going with real time, until [condition] holds. */
    private fun waitFor(view: View, what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            assertTrue("timed out waiting for $what: ${texts(view)}", System.currentTimeMillis() < end)
            // Each round advances the looper clock by 20 ms and runs whatever falls due, so delays
            // inside the screen elapse.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
    }

    /** Picks [function], confirms it and returns the result card's text once its heading [result] shows. */
    private fun run(view: View, function: String, result: Int): String {
        click(view, function)
        click(view, activity.getString(R.string.service_confirm_start))
        val heading = activity.getString(result)
        // Also waiting until no text ends in " running..." keeps a heading that shows while a step
        // still runs from ending the wait early.
        waitFor(view, "the result of $function") { texts(view).contains(heading) && texts(view).none { it.endsWith(" running...") } }
        val all = texts(view)
        // The card's text is the entry right after the heading in texts order; a heading in last
        // place fails with an index error.
        return all[all.indexOf(heading) + 1]
    }

    @Test
    fun m3cDeepIdentificationReadsTheEcuIdentity() {
        diagnose(Device.M3C, Device.Transport.BLE, EcuFamilyId.M3C)
        val view = showService()

        val card = run(view, "M3C deep identification", R.string.service_result_ok)

        assertTrue(card, card.contains("VBKGSA400MM112233"))
        assertTrue(card, card.contains("Supplier: SYNERJECT"))
        assertTrue(card, card.contains("Known M3C markers: ") && card.contains("KM517EU2025002"))
    }

    @Test
    fun m3cExtendedDtcReadShowsTheStoredCodes() {
        // vehicleWith adds P0351 to the vehicle's stored codes; the expected list shows it after
        // P0123, each followed by a line break.
        diagnose(vehicleWith(Device.M3C) { it.getJSONArray("storedDtcs").put("P0351") }, Device.Transport.BLE, EcuFamilyId.M3C)
        val view = showService()

        val card = run(view, "M3C extended DTC read", R.string.service_result_ok)

        assertTrue(card, card.contains("Stored: P0123\nP0351\n"))
    }

    @Test
    fun m3cRoutineRefusedByTheLockedEcuShowsTheBareReply() {
        diagnose(Device.M3C, Device.Transport.BLE, EcuFamilyId.M3C)
        val view = showService()

        val card = run(view, "Request temporary transport bit routine result", R.string.service_result_error)

        // An error card starts with the refusal and ends with the raw start reply.
        assertTrue(card, card.startsWith("Security access refused") && card.endsWith("START RAW: 7F3333"))
    }

    @Test
    fun m3cOutputRefusedByALockedEcuReportsTheRefusal() {
        diagnose(Device.M3C, Device.Transport.BLE, EcuFamilyId.M3C)
        val view = showService()

        val card = run(view, "Fuel pump", R.string.service_result_error)

        assertTrue(card, card.startsWith("Security access refused"))
        assertTrue(card, card.contains("(NRC 0x33)"))
    }

    @Test
    fun m4cThrottleBodyBasicSettingRunsItsRoutineAndGuidesTheAdjustmentByDid010A() {
        diagnose(Device.M4C, Device.Transport.BLE, EcuFamilyId.M4C)
        val view = showService()

        val card = run(view, "Basic adjustment throttle body", R.string.service_result_ok)
        assertTrue(card, card.contains("Routine finished"))

        // After the routine the guide waits for a choice among buttons such as 300cc; each DID
        // 010A reading arrives later, so the test polls for it.
        click(view, "300cc")
        waitFor(view, "the idle reading") { texts(view).any { it.startsWith("DID 010A: ") } }
        assertTrue(texts(view).toString(), texts(view).contains("DID 010A: 3.50°  IN TARGET"))
        click(view, "Continue to cold start")
        waitFor(view, "the cold-start reading") { texts(view).any { it.startsWith("DID 010A: ") } }
        assertTrue(texts(view).toString(), texts(view).contains("DID 010A: 6.0°  IN TARGET"))
        // After Complete, a summary line must name the variant and end with the last reading,
        // 6.0°.
        click(view, "Complete")

        val summary = texts(view)
        assertTrue(summary.toString(), summary.any { it.startsWith("Basic adjustment throttle body completed for 300cc.") && it.endsWith("last DID 010A 6.0°.") })
    }

    @Test
    fun m4cGearPositionSensorAdaptionCompletes() {
        diagnose(Device.M4C, Device.Transport.BLE, EcuFamilyId.M4C)

        val card = run(showService(), "Gear position sensor adaption", R.string.service_result_ok)

        assertTrue(card, card.startsWith("Gear position sensor adaption finished\nRoutine finished."))
    }

    @Test
    fun serviceStaysLockedWithoutBle() {
        // Over Bluetooth Classic the diagnosis still matches M3C, but the screen shows its locked
        // title and does not offer M3C deep identification.
        diagnose(Device.M3C, Device.Transport.BLUETOOTH, EcuFamilyId.M3C)
        val view = showService()

        assertTrue(texts(view).toString(), texts(view).contains(activity.getString(R.string.service_locked_title)))
        assertNull(find(view, "M3C deep identification"))
    }
}
