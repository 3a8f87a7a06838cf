package com.dradavia.coodiag.core.report

import com.dradavia.coodiag.core.ecuprofile.model.EcuSpecialValue
import com.dradavia.coodiag.core.obd.ObdMonitorStatus
import java.text.NumberFormat
import java.util.Locale

/**
 * Shared text cleanup for the report screen and the PDF, and the one-line summaries of the ECU
 * special values. A summary is "" when no listed key holds a usable value, so the row is hidden.
 */
object ReportValueFormatter {

    private val controlChars = Regex("[\\u0000-\\u0008\\u000B\\u000C\\u000E-\\u001F\\u007F]")
    private val repeatedSpaces = Regex(" {2,}")
    private val plainNumber = Regex("^\\d+(?:[.,]\\d+)?$")

    /**
     * Line breaks are kept (as "\n"); control characters are dropped, tabs and runs of spaces become
     * one space, and every line is trimmed. Empty lines are removed. Example: " 12.5  V \r\n\r\n
     * raw 00" gives "12.5 V\nraw 00".
     */
    fun cleanDisplayText(text: String): String = text
        .replace("\r\n", "\n")
        .replace('\r', '\n')
        .replace('\t', ' ')
        .replace('\u00A0', ' ')
        .replace(controlChars, "")
        .split('\n')
        .map { it.replace(repeatedSpaces, " ").trim() }
        .filter { it.isNotEmpty() }
        .joinToString("\n")

    /** Like cleanDisplayText, but on one line: "Battery\nvoltage " gives "Battery voltage". */
    fun cleanLabel(label: String): String = cleanDisplayText(label).replace('\n', ' ')

    /**
     * The value with its unit, followed on its own line by the source the ECU value was read
     * from, when there is one.
     */
    fun specialValueDetail(value: EcuSpecialValue, english: Boolean): String {
        val text = cleanDisplayText(value.displayValue)
        val source = cleanLabel(value.source)
        if (source.isBlank()) return text
        val sourceLine = (if (english) "Source: " else "Quelle: ") + source
        return if (text.isBlank()) sourceLine else "$text\n$sourceLine"
    }

    /**
     * A plain number from the manufacturer's service history is grouped in the report language
     * (12345 gives "12,345" in English and "12.345" in German); any other text is only cleaned.
     */
    fun manufacturerServiceMeter(mileage: String, english: Boolean): String {
        val text = cleanLabel(mileage)
        if (!plainNumber.matches(text)) return text
        val number = text.replace(',', '.').toDoubleOrNull() ?: return text
        val format = NumberFormat.getNumberInstance(if (english) Locale.US else Locale.GERMANY)
        format.maximumFractionDigits = 1
        return format.format(number)
    }

    /**
     * M3C minute counter or the K-Line operating hours. Without either, the Keihin load buckets
     * are listed on one line.
     */
    fun summaryOperatingHours(values: List<EcuSpecialValue>, english: Boolean): String {
        val hours = firstUseful(values, "kwp21_operating_minutes", "operating_hours")
        if (hours.isNotBlank()) return hours
        return summaryKeihinOperatingHourBuckets(values, english)
            .joinToString(" · ") { (label, value) -> "$label: $value" }
    }

    /**
     * The Keihin run-hour counters (virtual PIDs 2151_H, 2151_M, 2151_L) as label/value pairs in
     * high, middle, low order; counters without a usable value are left out.
     */
    fun summaryKeihinOperatingHourBuckets(values: List<EcuSpecialValue>, english: Boolean): List<Pair<String, String>> {
        val buckets = listOf(
            Triple("2151_H", "High Load", "Hohe Last"),
            Triple("2151_M", "Middle Load", "Mittlere Last"),
            Triple("2151_L", "Low Load", "Niedrige Last"),
        )
        return buckets.mapNotNull { (pid, labelEn, labelDe) ->
            val value = values.asSequence()
                .filter { it.key.uppercase(Locale.ROOT).endsWith(pid) }
                .map { firstLine(it.displayValue) }
                .firstOrNull { isUseful(it) }
                ?: return@mapNotNull null
            (if (english) labelEn else labelDe) to value
        }
    }

    fun summaryEcuPartNumber(values: List<EcuSpecialValue>): String =
        firstUseful(values, "kwp_1a_part_number", "kwp_1a_part_number_02", "kwp_1a_hardware_part_number_d5")

    fun summarySoftwareId(values: List<EcuSpecialValue>): String =
        firstUseful(
            values,
            "kwp_1a_software_number",
            "kwp_1a_program_filename_05",
            "kwp_1a_application_software_d6",
            "kwp_1a_software_version",
        )

    fun summaryCalibrationBlock(values: List<EcuSpecialValue>): String =
        firstUseful(values, "kwp_1a_sw_set", "kwp_1a_km_calibration", "kwp_1a_calibration_version_20")

    fun summaryHardwareNumber(values: List<EcuSpecialValue>): String =
        firstUseful(values, "kwp_1a_hardware_number", "kwp_1a_hardware_version_d4")

    fun summaryBootId(values: List<EcuSpecialValue>): String =
        firstUseful(values, "kwp_1a_boot_id", "kwp_1a_bootloader_version_d3")

    fun summaryApplicationId(values: List<EcuSpecialValue>): String =
        firstUseful(values, "kwp_1a_application_id")

    fun summaryProgrammingDate(values: List<EcuSpecialValue>): String =
        firstUseful(values, "kwp_1a_programming_date", "kwp_1a_programming_date_23")

    fun summaryWorkshopCode(values: List<EcuSpecialValue>): String =
        firstUseful(values, "kwp_1a_dealer_number_04", "kwp_1a_tool_id_34")

    fun summaryApplicationChecksum(values: List<EcuSpecialValue>): String =
        firstUseful(values, "kwp_1a_ecu_sw_crc_a8")

    /** The M3C calibration checksum, else the first Mode 09 CVN of any profile. */
    fun summaryCalibrationChecksum(values: List<EcuSpecialValue>): String {
        val checksum = firstUseful(values, "kwp_1a_cal_crc_a9")
        if (checksum.isNotBlank()) return checksum
        val cvnKeys = values.map { it.key }.filter { it.endsWith("_mode09_cvn") }.distinct()
        return firstUseful(values, *cvnKeys.toTypedArray())
    }

    fun summaryBootloaderChecksum(values: List<EcuSpecialValue>): String =
        firstUseful(values, "kwp_1a_bootloader_checksum_d7")

    /** Only the hex bytes of the coding, without the "/ raw" and "/ bytes" parts. */
    @Suppress("UNUSED_PARAMETER")
    fun summaryVariantCoding(values: List<EcuSpecialValue>, english: Boolean): String =
        firstUseful(values, "kwp21_variant_coding").substringBefore(" / ").trim()

    fun summaryBatteryVoltage(values: List<EcuSpecialValue>): String =
        firstUseful(values, "kwp21_battery_voltage", "m3c_elm_atrv_voltage")

    /** "" when no monitor status was read. Example: MIL on with 2 codes gives "MIL ON · 2 DTC". */
    fun summaryMilStatus(status: ObdMonitorStatus, english: Boolean): String {
        if (!status.available) return ""
        val mil = when {
            status.milOn -> if (english) "MIL ON" else "MIL AN"
            else -> if (english) "MIL OFF" else "MIL AUS"
        }
        return "$mil · ${status.dtcCount} DTC"
    }

    fun summaryCoolantTemperature(values: List<EcuSpecialValue>): String =
        firstUseful(values, "kwp21_coolant_temperature", "m3c_obd_0105")

    fun summaryTps(values: List<EcuSpecialValue>): String =
        firstUseful(values, "kwp21_tps", "kwp21_tps_voltage_1", "m3c_obd_0111")

    /** Example: "Temporary: inactive · Final: active" from the two M3C boolean values. */
    fun summaryTransportBits(values: List<EcuSpecialValue>): String {
        val temporary = firstUseful(values, "kwp21_transport_bit_temporary").substringBefore(" / ").trim()
        val final = firstUseful(values, "kwp21_transport_bit_final").substringBefore(" / ").trim()
        return listOfNotNull(
            temporary.takeIf { it.isNotBlank() }?.let { "Temporary: $it" },
            final.takeIf { it.isNotBlank() }?.let { "Final: $it" },
        ).joinToString(" · ")
    }

    /** Keys are tried in order; the first line of the first usable value wins. */
    private fun firstUseful(values: List<EcuSpecialValue>, vararg keys: String): String {
        for (key in keys) {
            val value = values.asSequence()
                .filter { it.key == key }
                .map { firstLine(it.displayValue) }
                .firstOrNull { isUseful(it) }
            if (value != null) return value
        }
        return ""
    }

    private fun firstLine(text: String): String = cleanDisplayText(text).substringBefore('\n')

    /** False for blank text, error replies and the decoders' "not available" markers. */
    private fun isUseful(value: String): Boolean {
        val normalized = value.trim().uppercase(Locale.ROOT)
        return normalized.isNotBlank() &&
            listOf(
                "NEGATIVE RESPONSE", "NRC ", "NO DATA", "NO USABLE DATA", "NOT SUPPORTED", "UNABLE",
                "BUFFER FULL", "NOT AVAILABLE", "NOT FITTED", "UNSUPPORTED", "INVALID SENTINEL",
            ).none { normalized.contains(it) }
    }
}
