/*
 * Tests `QdtUsbConnectionManager` with the stub device attached over USB through
 * `UsbConnectionShadow`. A connected adapter leaves a diagnostic transport in `ObdRuntimeSession`
 * that answers a real OBD request. With the USB permission revoked, the connection fails and says
 * so in its log. `candidate()` runs the USB scanner and requires exactly one result, and each test
 * ends by disconnecting the shared session.
 */
package com.dradavia.coodiag.platform.usb

import android.hardware.usb.UsbManager
import com.dradavia.coodiag.core.session.ObdRuntimeSession
import com.dradavia.coodiag.core.transport.DiagnosticRequest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.device.Device
import stubs.device.UsbConnectionShadow

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [UsbConnectionShadow::class])
class QdtUsbConnectionManagerTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun disconnect() = ObdRuntimeSession.INSTANCE.disconnect()

    /**
     * The scanner's `scan` is suspending, hence `runBlocking`, and `single()` throws unless
     * exactly one adapter was found.
     */
    private fun candidate() = runBlocking { UsbAdapterScanner().scan(context) }.single()

    @Test
    fun usbAdapterConnectsAndItsTransportReachesTheEcu() {
        Device.attach(Device.GENERIC, Device.Transport.USB)

        // Unlike the BLE manager, this `connectAndTest` is called without `runBlocking`.
        val result = QdtUsbConnectionManager(context).connectAndTest(candidate())

        assertTrue(result.log.joinToString("\n"), result.success)
        assertTrue(ObdRuntimeSession.INSTANCE.connected && ObdRuntimeSession.INSTANCE.usbConnected)
        // Sends mode 01 PID 00 through the session's transport, and `getOrThrow` rethrows a failed
        // result.
        val answer = ObdRuntimeSession.INSTANCE.diagnosticTransport!!.send(DiagnosticRequest("0100")).getOrThrow()
        // Spaces are removed so both the spaced and the packed form pass: "41 00 …" becomes
        // "4100…".
        assertTrue(answer.rawText, answer.isPositive && answer.rawText.replace(" ", "").startsWith("4100"))
    }

    @Test
    fun withoutPermissionSaysUsbAccessIsMissing() {
        val device = Device.attach(Device.GENERIC, Device.Transport.USB)
        // The permission is revoked after attaching, for this device and this package only.
        shadowOf(context.getSystemService(UsbManager::class.java)).revokePermission(device.usbDevice(), context.packageName)

        val result = QdtUsbConnectionManager(context).connectAndTest(candidate())

        assertFalse(result.success)
        assertFalse(ObdRuntimeSession.INSTANCE.connected)
        assertTrue(result.log.contains("USB access missing."))
    }
}
