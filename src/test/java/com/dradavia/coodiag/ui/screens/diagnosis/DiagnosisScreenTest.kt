/*
 * Drives `DiagnosisScreen` directly on a plain Activity, with the stub adapter already connected
 * over Bluetooth classic. A quick diagnosis lists the stored and pending codes. A full diagnosis
 * on the CFMOTO vehicle file fills the report with the VIN, the matched ECU family, its UDS codes
 * and the freeze frame. Clearing the codes leaves none when they are read again. Results are
 * checked both in the screen's texts and in `DiagnosticSessionStore`.
 */
package com.dradavia.coodiag.ui.screens.diagnosis

import android.app.Activity
import android.view.View
import com.dradavia.coodiag.R
import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId
import com.dradavia.coodiag.core.session.DiagnosticSessionStore
import com.dradavia.coodiag.core.session.ObdRuntimeSession
import com.dradavia.coodiag.find
import com.dradavia.coodiag.platform.bluetooth.BluetoothClassicScanner
import com.dradavia.coodiag.platform.bluetooth.QdtBtConnectionManager
import com.dradavia.coodiag.texts
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** The diagnosis jobs from the Diagnosis screen's buttons, with the device attached over Bluetooth classic. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RfcommDeviceShadow::class, RfcommSocketShadow::class, UsbConnectionShadow::class])
class DiagnosisScreenTest {
    /**
     * A plain Activity without the app's navigation; each test sets its own content.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun servers() = Servers.start()

    @After
    fun disconnect() = ObdRuntimeSession.INSTANCE.disconnect()

    /**
     * Connects before the screen is shown, so the screen finds a connected session, and fails the
     * test if the connection does not succeed.
     */
    private fun showDiagnosis(vehicleFile: String): ComposeView {
        Device.attach(vehicleFile, Device.Transport.BLUETOOTH)
        val candidate = runBlocking { BluetoothClassicScanner().scan(RuntimeEnvironment.getApplication()) }.single()
        assertTrue(QdtBtConnectionManager().connectAndTest(candidate).success)
        val view = ComposeView(activity)
        activity.setContentView(view)
        view.setContent { _, _ -> DiagnosisScreen(onBackClick = {}, onOpenDtcDetail = {}) }
        // Runs the posted work so the first composition is on screen before any tap.
        ShadowLooper.idleMainLooper()
        return view
    }

    private fun click(view: View, text: Int) {
        // When the text is missing, the error lists every text on screen.
        var target = find(view, activity.getString(text)) ?: throw AssertionError("no \"${activity.getString(text)}\" in ${texts(view)}")
        // Climbs to the nearest clickable ancestor, as a label is usually inside the clickable
        // button.
        while (!target.isClickable) target = target.parent as View
        target.performClick()
        ShadowLooper.idleMainLooper()
    }

    /** Taps [button] and turns the main looper, its clock going with real time, until [shown] is on the screen. */
    private fun tapAndWait(view: View, button: Int, shown: Int): List<String> {
        click(view, button)
        // Allows up to 60 s of real time.
        val end = System.currentTimeMillis() + 60_000
        // The loop ends only when [shown] is on screen and the analyzing text is not, so a target
        // text that appears while analysis is still running keeps it waiting.
        while (!texts(view).contains(activity.getString(shown)) || texts(view).contains(activity.getString(R.string.diagnosis_analyzing))) {
            assertTrue("timed out waiting for ${activity.getString(shown)}: ${texts(view)}", System.currentTimeMillis() < end)
            // Each pass advances the looper's clock by 20 ms so the job's delayed posts come due.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
        return texts(view)
    }

    /** The codes listed under [heading], up to the next list's heading. */
    private fun codesUnder(shown: List<String>, heading: Int): List<String> {
        val start = shown.indexOf(activity.getString(heading))
        // A missing heading means no such list is shown, which gives an empty list.
        if (start < 0) return emptyList()
        val headings = listOf(R.string.diagnosis_stored_faults, R.string.diagnosis_pending_faults, R.string.diagnosis_permanent_faults, R.string.diagnosis_profile_faults)
            .map { activity.getString(it) }
        // Takes the texts after the heading up to the next of the four headings and keeps only
        // codes of a letter P, C, B or U followed by four hex digits: a heading followed by
        // "P0133", a description and the next heading gives ["P0133"].
        return shown.drop(start + 1).takeWhile { it !in headings }.filter { Regex("[PCBU][0-9A-F]{4}").matches(it) }
    }

    @Test
    fun quickDiagnosisListsTheStoredAndPendingCodes() {
        val view = showDiagnosis(Device.GENERIC)

        // The clear-codes button appearing marks the end of the read.
        val shown = tapAndWait(view, R.string.diagnosis_button, R.string.diagnosis_clear_codes)

        assertEquals(listOf("P0133"), codesUnder(shown, R.string.diagnosis_stored_faults))
        assertEquals(listOf("P0171"), codesUnder(shown, R.string.diagnosis_pending_faults))
        // Without permanent codes, the permanent heading is not shown at all.
        assertFalse(shown.contains(activity.getString(R.string.diagnosis_permanent_faults)))
        val read = DiagnosticSessionStore.latestDtcDiagnosisResult!!
        assertTrue(read.monitorStatus.milOn)
        // The monitor status counts one code although two are listed, one stored and one pending.
        assertEquals(1, read.monitorStatus.dtcCount)
    }

    @Test
    fun fullDiagnosisIdentifiesTheVehicleAndItsEcuForTheReport() {
        val view = showDiagnosis(Device.CFMOTO_800NK)

        val shown = tapAndWait(view, R.string.diagnosis_full_button, R.string.diagnosis_clear_codes)

        assertEquals(listOf("P0335"), codesUnder(shown, R.string.diagnosis_stored_faults))
        val report = DiagnosticSessionStore.reportDiagnosisResult()!!
        // The VIN that the CFMOTO vehicle file serves.
        assertEquals("LCEPEYLL9R1000123", report.vehicleInfo.vin)
        assertEquals(EcuFamilyId.CFMOTO_800NK_ME17_8_10, report.ecuProfileMatch.familyId)
        assertTrue(report.ecuProfileMatch.matched)
        // The family's own reader: identification DIDs and the ECU's UDS codes on 7E0.
        assertEquals("ME17.8.10", report.ecuSpecialValues.single { it.key == "cfmoto_800nk_did_f192" }.value)
        // Exactly one module answered, with exactly one code.
        val udsCode = report.moduleDtcResults.single().dtcs.single()
        assertEquals("P0335", udsCode.displayCode)
        // The UDS status marks the code both confirmed and test-failed.
        assertTrue(udsCode.confirmed && udsCode.testFailed)
        assertEquals(listOf("P0335"), report.storedDtcs)
        // The freeze frame of the stored code, past the frame number of each 02 answer.
        assertEquals("P0335", report.freezeFrame.frameDtc)
        assertEquals(listOf("78", "1450"), report.freezeFrame.values.map { it.value })
    }

    @Test
    fun clearedCodesAreGoneWhenReadAgain() {
        val view = showDiagnosis(Device.GENERIC)
        // Reads the codes first so there is something to clear.
        tapAndWait(view, R.string.diagnosis_button, R.string.diagnosis_clear_codes)
        // Opens the confirmation; its delete button is tapped next.
        click(view, R.string.diagnosis_clear_codes)

        val shown = tapAndWait(view, R.string.delete, R.string.diagnosis_no_dtcs)

        assertTrue(shown.contains(activity.getString(R.string.diagnosis_clear_success)))
        assertFalse(shown.contains("P0133") || shown.contains("P0171"))
        // The latest result in the store now reports the MIL off.
        assertFalse(DiagnosticSessionStore.latestDtcDiagnosisResult!!.monitorStatus.milOn)
    }
}
