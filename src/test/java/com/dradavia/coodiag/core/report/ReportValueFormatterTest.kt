/*
 * Checks how ReportValueFormatter picks summary values and formats detail lines and service meters
 * for English or German reports.
 */
package com.dradavia.coodiag.core.report

import com.dradavia.coodiag.core.ecuprofile.model.EcuSpecialValue
import org.junit.Assert.assertEquals
import org.junit.Test

class ReportValueFormatterTest {
    private fun value(key: String, value: String, unit: String = "", source: String = "") =
        EcuSpecialValue(key = key, nameEn = key, nameDe = key, value = value, unit = unit, source = source)

    @Test
    fun summarySkipsUnusableValuesAndTakesTheNextKey() {
        // The first key holds a negative response, so the summary passes over it and takes the
        // next key's 12.6 V.
        val values = listOf(
            value("kwp21_battery_voltage", "Negative response 7F 21 31"),
            value("m3c_elm_atrv_voltage", "12.6", "V"),
        )
        assertEquals("12.6 V", ReportValueFormatter.summaryBatteryVoltage(values))
        // With only the unusable value, the summary is an empty string rather than the negative
        // response.
        assertEquals("", ReportValueFormatter.summaryBatteryVoltage(values.take(1)))
        assertEquals("DF9E9AD1", ReportValueFormatter.summaryCalibrationChecksum(listOf(value("m4c_mode09_cvn", "DF9E9AD1"))))
    }

    @Test
    fun specialValueDetailAddsTheSourceLineInTheReportLanguage() {
        // Tabs, line breaks and extra spaces are trimmed from the value and collapsed to single
        // spaces in the source.
        val atrv = value("m3c_elm_atrv_voltage", " 12.6\t", "V", "ELM327\r\n ATRV ")
        // true gives the English Source label and false the German Quelle.
        assertEquals("12.6 V\nSource: ELM327 ATRV", ReportValueFormatter.specialValueDetail(atrv, true))
        assertEquals("12.6 V\nQuelle: ELM327 ATRV", ReportValueFormatter.specialValueDetail(atrv, false))
        // An empty source leaves the source line out entirely.
        assertEquals("12.6 V", ReportValueFormatter.specialValueDetail(atrv.copy(source = ""), true))
    }

    @Test
    fun serviceMeterIsGroupedInTheReportLanguage() {
        // Digits are grouped with a comma for English and a dot for German.
        assertEquals("12,345", ReportValueFormatter.manufacturerServiceMeter("12345", true))
        assertEquals("12.345", ReportValueFormatter.manufacturerServiceMeter("12345", false))
        // A value with a unit is not grouped; it is only trimmed, and its inner spaces are
        // collapsed to one.
        assertEquals("12345 km", ReportValueFormatter.manufacturerServiceMeter(" 12345  km", true))
    }
}
