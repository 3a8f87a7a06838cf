/*
 * Runs a full diagnosis over Bluetooth on a test vehicle whose VIN the lookup server knows. The
 * test waits for the manufacturer lookup result to appear in DiagnosticSessionStore, then renders
 * ReportScreen in a ComposeView and checks the model and service entries shown. The store, the
 * runtime session and the ECU profile runtime hold state across tests, so the After step
 * disconnects, clears and resets all three.
 */
package com.dradavia.coodiag.core.manufacturer

import android.app.Activity
import android.view.View
import com.dradavia.coodiag.core.diagnosis.GenericObdDiagnosticManager
import com.dradavia.coodiag.core.ecuprofile.EcuProfileRuntime
import com.dradavia.coodiag.core.session.DiagnosticSessionStore
import com.dradavia.coodiag.core.session.ObdRuntimeSession
import com.dradavia.coodiag.platform.bluetooth.BluetoothClassicScanner
import com.dradavia.coodiag.platform.bluetooth.QdtBtConnectionManager
import com.dradavia.coodiag.texts
import com.dradavia.coodiag.ui.screens.report.ReportScreen
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RfcommDeviceShadow::class, RfcommSocketShadow::class, UsbConnectionShadow::class])
class KtmManufacturerLookupCoordinatorTest {
    @After
    fun clear() {
        ObdRuntimeSession.INSTANCE.disconnect()
        DiagnosticSessionStore.clear()
        EcuProfileRuntime.INSTANCE.reset()
    }

    @Test
    fun fullDiagnosisOfAKnownVbkVinPutsTheManufacturerDataInTheReport() {
        // Servers must be running before the diagnosis starts, because the lookup goes to them.
        Servers.start()
        Device.attach("ktm-vbk", Device.Transport.BLUETOOTH)
        val app = RuntimeEnvironment.getApplication()
        val candidate = runBlocking { BluetoothClassicScanner().scan(app) }.single()
        assertTrue(QdtBtConnectionManager().connectAndTest(candidate).success)

        // The diagnosis must read the VIN for the lookup to have something to query.
        val diagnosis = runBlocking { GenericObdDiagnosticManager(app).runFullDiagnosis() }
        assertEquals("VBKEXF4R0RM123456", diagnosis.vehicleInfo.vin)
        // The lookup result reaches the store after runFullDiagnosis returns, so the store is
        // polled until its status is SUCCESS.
        waitFor("the lookup") { DiagnosticSessionStore.manufacturerLookupResult?.status == ManufacturerLookupStatus.SUCCESS }
        val lookup = DiagnosticSessionStore.manufacturerLookupResult!!
        assertEquals("450 EXC-F", lookup.modelName)
        assertEquals(listOf("First service", "Annual service"), lookup.services.map { it.action })

        // A plain Activity hosts the view. ReportScreen is given only a callback, so what it shows
        // comes from shared state such as the store.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = ComposeView(activity)
        activity.setContentView(view)
        view.setContent { composer, _ -> ReportScreen({}, composer, 0) }
        // Composition and any loading finish on the main looper, so this wait also turns the
        // looper.
        waitFor("the manufacturer section") { texts(view).any { it.contains("450 EXC-F") } }
        val shown = texts(view)
        assertTrue(shown.toString(), shown.contains("First service") && shown.contains("Annual service"))
    }

    /**
     * Checks the condition every 20 ms and idles the main looper in between, so posted work runs.
     * It fails with the given name after 10 seconds.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }
}
