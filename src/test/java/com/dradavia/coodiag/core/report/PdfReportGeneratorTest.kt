/*
 * Checks that the raw-log setting decides whether the PDF report has a raw-log section. Each case
 * saves the setting, stores a diagnosis with one raw-log line, builds the report data and
 * generates the PDF. The text is then pulled from the strings the PDF draws. The store is cleared
 * after each test, because saveDiagnosisResult leaves the diagnosis in it.
 */
package com.dradavia.coodiag.core.report

import com.dradavia.coodiag.core.diagnosis.GenericObdDiagnosticResult
import com.dradavia.coodiag.core.obd.ObdVehicleInfo
import com.dradavia.coodiag.core.session.DiagnosticSessionStore
import com.dradavia.coodiag.core.settings.SettingsStore
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.pdf.PdfDocumentShadow

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PdfDocumentShadow::class])
class PdfReportGeneratorTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun clear() = DiagnosticSessionStore.clear()

    /** The text the report PDF draws, for a stored diagnosis whose raw log has one line, with the raw-log setting [includeRawLog]. */
    private fun reportText(includeRawLog: Boolean): String {
        // Changed as the settings screen does: on the settings loaded at the app's start.
        SettingsStore.INSTANCE.save(context, SettingsStore.INSTANCE.load(context).copy(includeRawLogInReport = includeRawLog))
        // Stores a diagnosis with a single raw-log line, so its presence in the PDF shows whether
        // the section was written.
        DiagnosticSessionStore.saveDiagnosisResult(
            GenericObdDiagnosticResult(true, ObdVehicleInfo(vin = "JYARN53E7KA012345"), rawLog = listOf("0902 -> 49 02 01")), true)
        // ISO-8859-1 maps each byte to one char, so the PDF bytes can be searched as text.
        val pdf = PdfReportGenerator.generate(context, ReportDataBuilder.INSTANCE.build()).readText(Charsets.ISO_8859_1)
        // Collects the string operand of each Tj text operator, one per line.
        return Regex("\\((.*?)\\) Tj").findAll(pdf).joinToString("\n") { it.groupValues[1] }
    }

    @Test
    fun rawLogSettingOffLeavesTheRawLogSectionOut() {
        val text = reportText(includeRawLog = false)
        // With the setting off, the session log section stays; only the raw-log heading and its
        // line are left out.
        assertTrue(text, text.contains("SESSION LOG"))
        assertFalse(text, text.contains("RAW LOG"))
        assertFalse(text, text.contains("0902 -> 49 02 01"))
    }

    @Test
    fun rawLogSettingOnHasTheRawLogSection() {
        val text = reportText(includeRawLog = true)
        // With the setting on, the section appears under the initial-diagnosis heading, with the
        // stored line printed as it is.
        assertTrue(text, text.contains("INITIAL DIAGNOSIS RAW LOG"))
        assertTrue(text, text.contains("0902 -> 49 02 01"))
    }
}
