/*
 * Checks GenericLiveDataManager. PID decoding and support-bitmap parsing are tested directly on
 * reply strings. The manager then reads supported PIDs and live values over a USB connection to
 * the attached test vehicle. The After step disconnects the shared session, because the USB test
 * leaves it connected.
 */
package com.dradavia.coodiag.core.livedata

import com.dradavia.coodiag.core.session.ObdRuntimeSession
import com.dradavia.coodiag.platform.usb.QdtUsbConnectionManager
import com.dradavia.coodiag.platform.usb.UsbAdapterScanner
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.device.Device
import stubs.device.UsbConnectionShadow

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [UsbConnectionShadow::class])
class GenericLiveDataManagerTest {
    /**
     * The manager is created without a connection; the USB test connects the shared session before
     * using it.
     */
    private val manager = GenericLiveDataManager()
    /**
     * Looks up a PID by its id; first() fails the test if the database has no such PID.
     */
    private fun pid(id: String) = GenericLiveDataPidDatabase.pids.first { it.pid == id }

    @After
    fun disconnect() = ObdRuntimeSession.INSTANCE.disconnect()

    @Test
    fun missingOrShortRepliesGiveNoValue() {
        // A NO DATA reply gives null, not a value.
        assertNull(manager.decodePidResponse(pid("0C"), "NO DATA\r>", "41"))
        // PID 0C needs two data bytes, so a reply with only one gives null.
        assertNull(manager.decodePidResponse(pid("0C"), "41 0C 1A\r>", "41"))
        // PID 14 with one data byte gives a result, not null: its value reads Incomplete response
        // and it is marked unsupported.
        val o2 = manager.decodePidResponse(pid("14"), "41 14 5A\r>", "41")!!
        assertEquals("Incomplete response", o2.value)
        assertFalse(o2.supported)
    }

    @Test
    fun supportBitmapListsThePids() {
        // BE 1F A8 13 are 32 bits for PIDs 01 to 20, highest bit first. BE is 10111110, which sets
        // 01, 03, 04, 05, 06 and 07.
        val pids = manager.parseSupportedPids("41 00 BE 1F A8 13\r>", "0100")
        assertEquals(setOf("01", "03", "04", "05", "06", "07", "0C", "0D", "0E", "0F", "10", "11", "13", "15", "1C", "1F", "20"), pids)
    }

    @Test
    fun overTheUsbTransportTheSupportedPidsAndTheirValuesAreRead() {
        val context = RuntimeEnvironment.getApplication()
        Device.attach(Device.GENERIC, Device.Transport.USB)
        val candidate = runBlocking { UsbAdapterScanner().scan(context) }.single()
        assertTrue(QdtUsbConnectionManager(context).connectAndTest(candidate).success)

        // Discovery must find at least PIDs 05 and 0C before they are read.
        assertTrue(runBlocking { manager.discoverSupportedPids() }.containsAll(setOf("05", "0C")))
        val values = runBlocking { manager.readSelectedLiveData(setOf("05", "0C")) }.associate { it.pid to it.value }
        // Each value is accepted from a small set of readings rather than one fixed number. The
        // value map is used as the failure message.
        assertTrue(values.toString(), values["0C"] in listOf("1726", "1854", "2230", "1990") && values["05"] in listOf("83", "84", "86", "87"))
    }
}
