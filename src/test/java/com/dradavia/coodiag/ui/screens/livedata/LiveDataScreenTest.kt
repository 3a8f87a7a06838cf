/*
 * Tests `LiveDataScreen` over the generic vehicle connected through Bluetooth classic. The screen
 * lists the supported PIDs and shows the selected RPM and coolant values as they update.
 * Recordings are saved to Downloads either as a PDF chart or as a CSV log, a save that MediaStore
 * refuses is reported as failed, and an empty recording saves nothing. Before each test,
 * `DownloadsProvider` replaces the media provider under `MediaStore.AUTHORITY` and keeps what the
 * app inserts, so the tests can read back the saved files. `waitFor` turns the main looper in 25
 * ms clock steps for up to 20 s of real time.
 */
package com.dradavia.coodiag.ui.screens.livedata

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import com.dradavia.coodiag.R
import com.dradavia.coodiag.clickable
import com.dradavia.coodiag.core.livedata.LiveDataRecordingStore
import com.dradavia.coodiag.core.session.ObdRuntimeSession
import com.dradavia.coodiag.find
import com.dradavia.coodiag.platform.bluetooth.BluetoothClassicScanner
import com.dradavia.coodiag.platform.bluetooth.QdtBtConnectionManager
import com.dradavia.coodiag.texts
import java.io.File
import java.nio.file.Files
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.device.Device
import stubs.device.RfcommDeviceShadow
import stubs.device.RfcommSocketShadow
import stubs.device.UsbConnectionShadow
import stubs.pdf.PdfDocumentShadow
import unnamed.ComposeView

/** The live data screen over the generic vehicle, its adapter paired over Bluetooth classic. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RfcommDeviceShadow::class, RfcommSocketShadow::class, UsbConnectionShadow::class, PdfDocumentShadow::class])
class LiveDataScreenTest {
    /**
     * A plain Activity; each test sets the live data screen as its content.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    // The values generic-obd.json steps through.
    private val rpmValues = listOf("1726", "1854", "2230", "1990")
    /**
     * Coolant values in °C that the vehicle file steps through.
     */
    private val coolantValues = listOf("83", "84", "86", "87")

    @Before
    fun downloads() {
        // Registering the provider runs its `onCreate`, which resets the names and the refuse flag
        // left by an earlier test.
        Robolectric.setupContentProvider(DownloadsProvider::class.java, MediaStore.AUTHORITY)
    }

    @After
    fun close() {
        // Replaces the screen with an empty view before the session is disconnected and the
        // recording store cleared.
        activity.setContentView(View(activity))
        ObdRuntimeSession.INSTANCE.disconnect()
        LiveDataRecordingStore.INSTANCE.clear()
    }

    private fun connectAndOpen(): ComposeView {
        Device.attach(Device.GENERIC, Device.Transport.BLUETOOTH)
        val candidate = runBlocking { BluetoothClassicScanner().scan(activity) }.single()
        assertTrue(QdtBtConnectionManager().connectAndTest(candidate).success)
        val view = ComposeView(activity)
        activity.setContentView(view)
        view.setContent { _, _ -> LiveDataScreen(onBack = {}) }
        // The screen is ready once it shows a text ending in " values available", the count of
        // supported PIDs.
        waitFor("the supported PIDs") { texts(view).any { it.endsWith(" values available") } }
        return view
    }

    private fun selectRpmAndCoolant(view: ComposeView) {
        // Opens the selection dialog, ticks the two entries by their label with the PID in
        // parentheses, confirms, and waits until both values are shown.
        click(view, activity.getString(R.string.live_data_select_values))
        click(view, "Engine RPM (0C)")
        click(view, "Coolant temperature (05)")
        click(view, activity.getString(R.string.ok))
        waitFor("both values") { shownValue(view, "rpm") != null && shownValue(view, "°C") != null }
    }

    /**
     * Takes the first text ending in the unit and strips it: "1854 rpm" gives "1854", and null
     * when none is shown.
     */
    private fun shownValue(view: View, unit: String) = texts(view).firstOrNull { it.endsWith(" $unit") }?.removeSuffix(" $unit")

    /** Records until each PID has two samples, stops, then saves with the same button. */
    private fun recordAndSave(view: ComposeView, start: Int, saved: Int) {
        click(view, activity.getString(start))
        // Counts samples per PID in the recording store, treating a PID with no samples as 0, and
        // waits for at least two each of 0C and 05.
        waitFor("two polls of each PID") { LiveDataRecordingStore.INSTANCE.samples.groupingBy { it.pid }.eachCount().let { (it["0C"] ?: 0) >= 2 && (it["05"] ?: 0) >= 2 } }
        click(view, activity.getString(R.string.live_data_stop))
        // After stopping, a chart recording is saved with the PDF button and a log recording with
        // the CSV button.
        click(view, activity.getString(if (start == R.string.live_data_chart) R.string.live_data_pdf else R.string.live_data_csv))
        waitFor("the save") { activity.getString(saved) in texts(view) }
    }

    @Test
    fun screenListsTheSupportedPidsAndShowsTheSelectedValues() {
        val view = connectAndOpen()
        click(view, activity.getString(R.string.live_data_select_values))
        // The pattern captures the two hex digits in trailing parentheses, so "Engine RPM (0C)"
        // gives "0C"; exactly these seventeen PIDs must be listed.
        val listed = texts(view).mapNotNull { Regex(".+ \\(([0-9A-F]{2})\\)").matchEntire(it)?.groupValues?.get(1) }.toSet()
        assertEquals(setOf("01", "03", "04", "05", "06", "0B", "0C", "0D", "0E", "0F", "11", "13", "1C", "1F", "21", "42", "46"), listed)
        click(view, activity.getString(R.string.cancel))

        selectRpmAndCoolant(view)
        assertTrue(texts(view).containsAll(listOf("Engine RPM", "Coolant temperature")))
        val row = find(view, "Engine RPM")!!.parent as View
        // The value row, the label's parent, must span more than half of the screen's width.
        assertTrue("row ${row.width} px of ${view.width}", row.width > view.width / 2)
        assertTrue(shownValue(view, "rpm") in rpmValues)
        assertTrue(shownValue(view, "°C") in coolantValues)
        val first = shownValue(view, "rpm")
        // Waits for a new value, which must still be one the vehicle file steps through.
        waitFor("the next RPM value") { shownValue(view, "rpm") != first }
        assertTrue(shownValue(view, "rpm") in rpmValues)
    }

    @Test
    fun recordingSavedAsChartWritesAPdfToDownloads() {
        val view = connectAndOpen()
        selectRpmAndCoolant(view)
        recordAndSave(view, R.string.live_data_chart, R.string.live_data_chart_saved)

        // Exactly one file may have been saved, returned as its display name paired with its
        // bytes.
        val (name, bytes) = DownloadsProvider.files.single()
        // The name ends in a group of eight digits and a group of six digits before the extension.
        assertTrue(name, name.matches(Regex("QDT_LIVECHART_\\d{8}_\\d{6}\\.pdf")))
        // The first four bytes are the PDF header.
        assertEquals("%PDF", String(bytes, 0, 4))
    }

    @Test
    fun recordingExportedAsCsvWritesTheLogToDownloads() {
        val view = connectAndOpen()
        selectRpmAndCoolant(view)
        recordAndSave(view, R.string.live_data_logg, R.string.live_data_log_saved)

        val (name, bytes) = DownloadsProvider.files.single()
        assertTrue(name, name.matches(Regex("QDT_LIVELOG_\\d{8}_\\d{6}\\.csv")))
        val lines = String(bytes, Charsets.UTF_8).trim().lines()
        // The first line is the header row: "Time", then one column per value with its unit, in
        // any order.
        val column = lines[0].split(",")
        assertEquals("Time", column[0])
        assertEquals(setOf("Engine RPM [rpm]", "Coolant temperature [°C]"), column.drop(1).toSet())
        // Rows start at the third line; the second is skipped.
        val rows = lines.drop(2).map { it.split(",") }
        // Each column is found by its header, and empty cells are dropped so a row lacking one
        // value does not count.
        val rpm = rows.map { it[column.indexOf("Engine RPM [rpm]")] }.filter { it.isNotEmpty() }
        val coolant = rows.map { it[column.indexOf("Coolant temperature [°C]")] }.filter { it.isNotEmpty() }
        assertTrue(rpm.toString(), rpm.size >= 2 && rpmValues.containsAll(rpm))
        assertTrue(coolant.toString(), coolant.size >= 2 && coolantValues.containsAll(coolant))
    }

    @Test
    fun aSaveThatMediaStoreRefusesIsReportedAsFailed() {
        // Set before connecting, so every insert returns null and the save fails.
        DownloadsProvider.refuse = true
        val view = connectAndOpen()
        selectRpmAndCoolant(view)
        recordAndSave(view, R.string.live_data_chart, R.string.live_data_chart_save_failed)

        // After the failure, the PDF button is still shown.
        assertTrue(texts(view).contains(activity.getString(R.string.live_data_pdf)))
    }

    @Test
    fun anEmptyRecordingSavesNothingAndSaysSo() {
        val view = connectAndOpen()
        selectRpmAndCoolant(view)
        // Two taps (start, stop) before the next poll comes back: nothing was recorded.
        val chart = clickable(find(view, activity.getString(R.string.live_data_chart))!!)
        // Start and stop with no idle in between, so no poll reply can be recorded.
        chart.performClick()
        chart.performClick()
        // Runs everything that is due at once, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(texts(view).contains(activity.getString(R.string.live_data_no_data_recorded)))
        assertTrue(texts(view).contains(activity.getString(R.string.live_data_chart)))
        assertTrue(DownloadsProvider.files.isEmpty())
    }

    private fun click(view: View, text: String) {
        // When the text is missing, the error lists every text on screen.
        clickable(find(view, text) ?: throw AssertionError("no \"$text\" in ${texts(view)}")).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        // 20 s expressed in nanoseconds.
        val end = System.nanoTime() + 20_000_000_000L
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.nanoTime() < end)
            // Advances the looper's clock by 25 ms, running the tasks that come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
            Thread.sleep(5)
        }
    }

    /** The media provider's Downloads table in memory (Robolectric's own needs its native SQLite). */
    class DownloadsProvider : ContentProvider() {
        companion object {
            /**
             * Display names in insert order; the nth insert's URI ends in n, and `openFile` uses
             * that last segment as the file name in `folder`.
             */
            val names = mutableListOf<String>()
            /**
             * When true, `insert` returns null, so the app's save fails.
             */
            var refuse = false
            /**
             * Created once per class load and shared by all tests; numbering restarts at 1 after
             * `onCreate` clears the names.
             */
            val folder: File = Files.createTempDirectory("downloads").toFile()
            /**
             * Pairs `names[i]` with file `i + 1` in `folder`, reading each file at the time of the
             * call.
             */
            val files get() = names.mapIndexed { i, name -> name to File(folder, "${i + 1}").readBytes() }
        }

        /**
         * Returns true and clears the state left by any earlier test.
         */
        override fun onCreate() = true.also { names.clear(); refuse = false }
        override fun insert(uri: Uri, values: ContentValues?): Uri? {
            if (refuse) return null
            names += values!!.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)
            // The first insert gives the collection URI followed by "/1".
            return Uri.withAppendedPath(uri, names.size.toString())
        }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(folder, uri.lastPathSegment!!), ParcelFileDescriptor.parseMode(mode))
        /**
         * An empty cursor with the requested columns, so every query finds no rows.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) = MatrixCursor(projection)
        override fun getType(uri: Uri): String? = null
        /**
         * Deletes and updates report zero rows changed.
         */
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
