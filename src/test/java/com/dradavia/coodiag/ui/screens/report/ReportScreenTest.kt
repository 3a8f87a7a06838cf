/*
 * Robolectric tests that render ReportScreen in a ComposeView on a bare Activity and check its
 * text, its share chooser and its save to Downloads. Each test fills the shared
 * DiagnosticSessionStore through showReport, or leaves it empty, then polls the main looper until
 * the report or a log entry appears before clicking a button by its text. The store and
 * EcuProfileRuntime singletons are reset after every test. The save tests register an in-memory
 * media provider for the Downloads table, and a variant whose inserts fail drives the failure
 * path.
 */
package com.dradavia.coodiag.ui.screens.report

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import com.dradavia.coodiag.R
import com.dradavia.coodiag.core.diagnosis.GenericObdDiagnosticResult
import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId
import com.dradavia.coodiag.core.ecuprofile.EcuProfileMatchResult
import com.dradavia.coodiag.core.ecuprofile.EcuProfileRuntime
import com.dradavia.coodiag.core.ecuprofile.EcuVariantId
import com.dradavia.coodiag.core.obd.ObdVehicleInfo
import com.dradavia.coodiag.core.session.DiagnosticSessionStore
import com.dradavia.coodiag.find
import com.dradavia.coodiag.texts
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubs.pdf.PdfDocumentShadow
import unnamed.ComposeView

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PdfDocumentShadow::class])
class ReportScreenTest {
    private val vin = "VBKTU4409LM123456"
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun clear() {
        DiagnosticSessionStore.clear()
        // storedDiagnosis sets an active match here, so the runtime must be reset as well as the
        // store.
        EcuProfileRuntime.INSTANCE.reset()
    }

    private fun showReport(diagnosis: GenericObdDiagnosticResult?): ComposeView {
        // Clearing first leaves exactly the given diagnosis in the store; with null the store
        // stays empty, which the no-data test needs.
        DiagnosticSessionStore.clear()
        if (diagnosis != null) DiagnosticSessionStore.saveDiagnosisResult(diagnosis, true)
        val view = ComposeView(activity)
        activity.setContentView(view)
        view.setContent { composer, _ -> ReportScreen({}, composer, 0) }
        return view
    }

    /** An MSE6 diagnosis: the profile's table names its code. */
    private fun storedDiagnosis(): GenericObdDiagnosticResult {
        val match = EcuProfileMatchResult(EcuFamilyId.UAES_MSE6, EcuVariantId.GENERIC, EcuFamilyId.UAES_MSE6.displayName,
            EcuVariantId.GENERIC.displayName, 90, true, false, emptyList())
        // The match is made active in the runtime as well as carried in the result; clear() undoes
        // it after the test.
        EcuProfileRuntime.INSTANCE.setActiveMatch(match)
        return GenericObdDiagnosticResult(true, ObdVehicleInfo(vin = vin), ecuProfileMatch = match, storedDtcs = listOf("P0030"))
    }

    private fun click(view: View, text: String) {
        var target = find(view, text)!!
        // Climbs from the found text to the nearest clickable ancestor, since the label itself
        // need not take clicks; a missing text fails on the !!, and a parent that is not a View
        // fails the cast.
        while (!target.isClickable) target = target.parent as View
        target.performClick()
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            // Running the main looper's queued tasks lets results posted by background work reach
            // the screen, and the short sleep gives that work time to progress.
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /**
     * True when any log entry ends in " - " followed by the resolved string, so the text before
     * the dash is not checked.
     */
    private fun logged(id: Int) = DiagnosticSessionStore.eventLog.any { it.endsWith(" - " + activity.getString(id)) }

    @Test
    fun reportShowsTheVinAndEachCodeWithItsDescription() {
        val view = showReport(storedDiagnosis())
        waitFor("the report") { texts(view).any { it.contains("P0030") } }
        val shown = texts(view).joinToString("\n")
        assertTrue(shown, shown.contains(vin))
        assertTrue(shown, shown.contains("HO2S heater control circuit Bank 1 Sensor 1"))
    }

    @Test
    fun reportShowsNoDataWhenNothingIsStored() {
        val view = showReport(null)
        ShadowLooper.idleMainLooper()
        assertTrue(texts(view).toString(), texts(view).contains(activity.getString(R.string.report_no_data)))
    }

    @Test
    fun shareStartsAChooserWithThePdfOfTheFileProvider() {
        val view = showReport(storedDiagnosis())
        waitFor("the report") { texts(view).any { it.contains("P0030") } }
        click(view, activity.getString(R.string.report_share))
        waitFor("the share") { logged(R.string.report_share_pdf_created) }
        // The share is awaited in two steps: first the PDF-created log entry, then a started
        // activity; peek leaves that intent queued for the read below.
        waitFor("the chooser") { shadowOf(activity).peekNextStartedActivity() != null }

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("application/pdf", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content", uri.scheme)
        assertEquals("com.dradavia.coodiag.provider", uri.authority)
        // The file name must look like QDT_REPORT_12345678_1234.pdf: eight digits, an underscore,
        // four digits.
        assertTrue(uri.toString(), uri.lastPathSegment!!.matches(Regex("QDT_REPORT_\\d{8}_\\d{4}\\.pdf")))
    }

    @Test
    fun saveWritesThePdfToDownloadsAndLogsIt() {
        Robolectric.setupContentProvider(DownloadsProvider::class.java, MediaStore.AUTHORITY)
        val view = showReport(storedDiagnosis())
        waitFor("the report") { texts(view).any { it.contains("P0030") } }
        click(view, activity.getString(R.string.report_save))
        waitFor("the save") { logged(R.string.report_saved_downloads) }

        val resolver = activity.contentResolver
        // Columns come back in projection order, so index 0 is the id, 1 the display name and 2
        // the relative path.
        val saved = resolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.RELATIVE_PATH), null, null, null)!!.use {
            assertTrue(it.moveToNext())
            assertTrue(it.getString(1), it.getString(1).matches(Regex("QDT_REPORT_\\d{8}_\\d{4}\\.pdf")))
            assertEquals("Download", it.getString(2))
            // After one insert the id is 1, giving a content URI ending in /1 whose file the
            // provider opens.
            Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, it.getLong(0).toString())
        }
        val bytes = resolver.openInputStream(saved)!!.use { it.readBytes() }
        assertEquals("%PDF", String(bytes, 0, 4))
    }

    @Test
    fun aFailedDownloadsInsertIsLogged() {
        Robolectric.setupContentProvider(RefusingDownloadsProvider::class.java, MediaStore.AUTHORITY)
        val view = showReport(storedDiagnosis())
        waitFor("the report") { texts(view).any { it.contains("P0030") } }
        click(view, activity.getString(R.string.report_save))
        waitFor("the failed save") { logged(R.string.report_save_failed) }
        assertTrue(!logged(R.string.report_saved_downloads))
    }

    /** The media provider's Downloads table: rows in memory, files in a temporary folder (Robolectric's own needs its native SQLite). */
    open class DownloadsProvider : ContentProvider() {
        /**
         * Row i of this list has id i + 1, matching the URIs that insert returns.
         */
        private val rows = mutableListOf<ContentValues>()
        private val folder = Files.createTempDirectory("downloads").toFile()

        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri? {
            rows += ContentValues(values)
            // The new row's id is the list size after adding, so the first insert returns uri/1.
            return Uri.withAppendedPath(uri, rows.size.toString())
        }
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(projection).apply {
                // Selection, arguments and order are ignored: every row is returned, with the _ID
                // column computed from its position and the others read from the stored values.
                rows.forEachIndexed { i, row -> addRow(projection!!.map { if (it == MediaStore.MediaColumns._ID) i + 1L else row.get(it) }) }
            }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(folder, uri.lastPathSegment!!), ParcelFileDescriptor.parseMode(mode))
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /** A media provider whose inserts fail. */
    class RefusingDownloadsProvider : DownloadsProvider() {
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    }
}
