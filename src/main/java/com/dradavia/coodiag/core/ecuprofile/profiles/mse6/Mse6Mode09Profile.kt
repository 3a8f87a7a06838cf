/*
 * Turns parsed Mode 09 vehicle info into labelled report entries for the MSE6 profile. Each shown
 * value is paired with the first raw response whose text starts with the matching 49xx prefix.
 * infoTypes lists request codes with English and German names and a raw-only flag, but
 * buildReportValues does not read it. Entries come in a fixed order, each only when its parsed
 * field is present. The 0908 raw response also gets a second entry built by the private counter
 * decoder.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.mse6

import com.dradavia.coodiag.core.ecuprofile.model.EcuSpecialValue
import com.dradavia.coodiag.core.obd.ObdVehicleInfo

object Mse6Mode09Profile {
    /**
     * The reportAsRawOnly flag is set only for the 0900 and 0908 entries; every other entry keeps
     * the false default.
     */
    data class InfoType(
        val request: String,
        val nameEn: String,
        val nameDe: String,
        val reportAsRawOnly: Boolean = false,
    )

    val infoTypes: List<InfoType> = listOf(
        InfoType("0900", "Supported Mode 09 info types", "Unterstützte Mode-09-Infotypen", true),
        InfoType("0902", "Mode 09 VIN", "Mode 09 VIN"),
        InfoType("0904", "Mode 09 Calibration ID", "Mode 09 Calibration ID"),
        InfoType("0906", "Mode 09 CVN", "Mode 09 CVN"),
        InfoType("0908", "In-use performance tracking raw", "In-use Performance Tracking Rohdaten", true),
        InfoType("090A", "Mode 09 ECU name", "Mode 09 ECU-Name"),
    )

    /**
     * Adds entries in the order supported types, VIN, calibration ID, CVN, ECU name, then 0908 raw
     * and decoded. An info object with nothing parsed and no 4908 response yields an empty list.
     */
    fun buildReportValues(info: ObdVehicleInfo): List<EcuSpecialValue> {
        val values = mutableListOf<EcuSpecialValue>()
        if (info.supportedInfoTypes.isNotEmpty()) {
            // The prefix match ignores case but not spacing, so "49 00 ..." would not match. When
            // no response matches, orEmpty leaves rawAnswer empty and the entry is still added
            // from the parsed list.
            val rawSupported = info.rawResponses.firstOrNull { it.startsWith("4900", ignoreCase = true) }.orEmpty()
            values.add(
                EcuSpecialValue(
                    id = "mse6_mode09_supported_info_types",
                    nameEn = "Supported Mode 09 info types",
                    nameDe = "Unterstützte Mode-09-Infotypen",
                    shownResult = info.supportedInfoTypes.joinToString(", "),
                    rawAnswer = rawSupported,
                    requestCode = "OBD 0900",
                    ecuName = "MSE6 Mode 09",
                ),
            )
        }
        /**
         * isNotBlank also skips a VIN made only of whitespace, not just an empty one.
         */
        if (info.vin.isNotBlank()) {
            val rawVin = info.rawResponses.firstOrNull { it.startsWith("4902", ignoreCase = true) }.orEmpty()
            values.add(
                EcuSpecialValue(
                    id = "mse6_mode09_vin",
                    nameEn = "Mode 09 VIN",
                    nameDe = "Mode 09 VIN",
                    shownResult = info.vin,
                    rawAnswer = rawVin,
                    requestCode = "OBD 0902",
                    ecuName = "MSE6 Mode 09",
                ),
            )
        }
        /**
         * Several calibration IDs are joined with ", ", yet only the first 4904 raw response is
         * attached as rawAnswer.
         */
        if (info.calibrationIds.isNotEmpty()) {
            val rawCalId = info.rawResponses.firstOrNull { it.startsWith("4904", ignoreCase = true) }.orEmpty()
            values.add(
                EcuSpecialValue(
                    id = "mse6_mode09_calibration_id",
                    nameEn = "Mode 09 Calibration ID",
                    nameDe = "Mode 09 Calibration ID",
                    shownResult = info.calibrationIds.joinToString(", "),
                    rawAnswer = rawCalId,
                    requestCode = "OBD 0904",
                    ecuName = "MSE6 Mode 09",
                ),
            )
        }
        if (info.cvns.isNotEmpty()) {
            val rawCvn = info.rawResponses.firstOrNull { it.startsWith("4906", ignoreCase = true) }.orEmpty()
            values.add(
                EcuSpecialValue(
                    id = "mse6_mode09_cvn",
                    nameEn = "Mode 09 CVN",
                    nameDe = "Mode 09 CVN",
                    shownResult = info.cvns.joinToString(", "),
                    rawAnswer = rawCvn,
                    requestCode = "OBD 0906",
                    ecuName = "MSE6 Mode 09",
                ),
            )
        }
        if (info.ecuName.isNotBlank()) {
            val rawEcuName = info.rawResponses.firstOrNull { it.startsWith("490A", ignoreCase = true) }.orEmpty()
            values.add(
                EcuSpecialValue(
                    id = "mse6_mode09_ecu_name",
                    nameEn = "Mode 09 ECU name",
                    nameDe = "Mode 09 ECU-Name",
                    shownResult = info.ecuName,
                    rawAnswer = rawEcuName,
                    requestCode = "OBD 090A",
                    ecuName = "MSE6 Mode 09",
                ),
            )
        }

        /**
         * Unlike the entries above, 0908 is gated only on a raw response being present, since no
         * parsed field exists for it.
         */
        val rawData = info.rawResponses.firstOrNull { it.startsWith("4908", ignoreCase = true) }
        if (!rawData.isNullOrBlank()) {
            values.add(
                EcuSpecialValue(
                    id = "mse6_mode09_0908_raw",
                    nameEn = "In-use performance tracking raw",
                    nameDe = "In-use Performance Tracking Rohdaten",
                    shownResult = "Mode 09 PID 08: raw data saved",
                    rawAnswer = rawData,
                    requestCode = "OBD 0908",
                    ecuName = "MSE6 Mode 09",
                ),
            )
            // This is a second entry over the same raw answer, whose shown text is the decoded
            // counter listing instead of a fixed note.
            values.add(
                EcuSpecialValue(
                    id = "mse6_mode09_0908_decoded_words",
                    nameEn = "In-use performance tracking counters",
                    nameDe = "In-use Performance Tracking Zähler",
                    shownResult = decodeMode0908Counters(rawData),
                    rawAnswer = rawData,
                    requestCode = "OBD 0908",
                    ecuName = "MSE6 Mode 09",
                ),
            )
        }
        return values
    }

    // Locates the "49 08" echo, then reads the advertised count byte followed by big-endian 16-bit counters.
    private fun decodeMode0908Counters(answer: String): String {
        // Every pair of adjacent hex digits becomes a byte. Both "49 08 14" and "490814" give
        // 0x49, 0x08, 0x14, but a stray single hex digit would shift how later pairs are read.
        val bytes = Regex("(?i)[0-9A-F]{2}").findAll(answer).mapNotNull { it.value.toIntOrNull(16) }.toList()
        // Finds the first adjacent 0x49, 0x08 pair. With fewer than two bytes windowed yields
        // nothing and the index is -1.
        val pidEchoIndex = bytes.windowed(2, 1).indexOfFirst { it[0] == 0x49 && it[1] == 0x08 }
        // At least one byte must follow the count byte. For example, bytes 49 08 14 give size 3,
        // which is not greater than 0+3, so the fallback text is returned.
        if (pidEchoIndex < 0 || bytes.size <= pidEchoIndex + 3) return "No decodable Mode 09 PID 08 payload"
        // The count byte is only reported and does not limit how many counters are read.
        val count = bytes[pidEchoIndex + 2]
        // Bytes are read big-endian in pairs, so 00 0A 01 2C gives 10 and 300. A trailing odd byte
        // forms a one-element window and is dropped.
        val counters = bytes.drop(pidEchoIndex + 3).windowed(2, 2, partialWindows = true).mapNotNull { pair ->
            if (pair.size == 2) pair[0] shl 8 or pair[1] else null
        }
        // Reached when exactly one byte follows the count byte.
        if (counters.isEmpty()) return "Mode 09 PID 08 payload received, but no 16-bit counters were decoded."
        val names = listOf(
            "OBD monitoring condition count",
            "Ignition cycle count",
            "Catalyst monitor completion count B1",
            "Catalyst monitor condition count B1",
            "Catalyst monitor completion count B2",
            "Catalyst monitor condition count B2",
            "O2 sensor monitor completion count B1",
            "O2 sensor monitor condition count B1",
            "O2 sensor monitor completion count B2",
            "O2 sensor monitor condition count B2",
            "EGR/VVT monitor completion count",
            "EGR/VVT monitor condition count",
            "AIR monitor completion count",
            "AIR monitor condition count",
            "EVAP monitor completion count",
            "EVAP monitor condition count",
            "Secondary O2 monitor completion count B1",
            "Secondary O2 monitor condition count B1",
            "Secondary O2 monitor completion count B2",
            "Secondary O2 monitor condition count B2",
        )
        // Counters past the twentieth name fall back to a numbered label; index 20 becomes
        // "Counter 21".
        val lines = mutableListOf("Advertised counter count: $count")
        counters.forEachIndexed { index, value ->
            lines.add("${names.getOrElse(index) { "Counter ${index + 1}" }}: $value")
        }
        return lines.joinToString("\n")
    }

}
