/*
 * Describes the Mode 09 info types requested from the MSE8 ECU and turns decoded Mode 09 results
 * into report entries. A fixed table pairs each request with English and German names and a
 * raw-only flag, and getInfoTypes returns it as is. buildReportValues reads an ObdVehicleInfo and
 * emits at most six EcuSpecialValue entries in a fixed order, each tagged with address "MSE8 Mode
 * 09" and its OBD command name.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.mse8

import com.dradavia.coodiag.core.ecuprofile.model.EcuSpecialValue
import com.dradavia.coodiag.core.obd.ObdVehicleInfo

object Mse8Mode09Profile {

    /**
     * The request is the hex service-plus-PID string sent to the ECU; reportAsRawOnly defaults to
     * false and is set only for 0900 and 0908.
     */
    data class InfoType(
        val request: String,
        val nameEn: String,
        val nameDe: String,
        val reportAsRawOnly: Boolean = false
    )

    private val infoTypes = listOf(
        InfoType("0900", "Supported Mode 09 info types", "Unterstützte Mode-09-Infotypen", true),
        InfoType("0902", "Mode 09 VIN", "Mode 09 VIN"),
        InfoType("0904", "Mode 09 Calibration ID", "Mode 09 Calibration ID"),
        InfoType("0906", "Mode 09 CVN", "Mode 09 CVN"),
        InfoType("0908", "In-use performance tracking raw", "In-use Performance Tracking Rohdaten", true),
        InfoType("090A", "Mode 09 ECU name", "Mode 09 ECU-Name")
    )

    /**
     * Returns the private read-only list itself, so every caller sees the same six entries in
     * table order.
     */
    fun getInfoTypes(): List<InfoType> = infoTypes

    /**
     * Builds report values from the decoded Mode 09 data, each paired with the
     * first raw response whose prefix matches the positive reply of its request.
     */
    fun buildReportValues(info: ObdVehicleInfo): List<EcuSpecialValue> {
        val values = mutableListOf<EcuSpecialValue>()

        if (info.supportedInfoTypes.isNotEmpty()) {
            // Raw data is matched by the positive reply prefix: service 09 plus 0x40 gives 49, so
            // request 0900 pairs with replies starting 4900, ignoring case; with no match
            // firstOrNull gives null and orEmpty stores an empty string.
            values += EcuSpecialValue(
                id = "mse8_mode09_supported_info_types",
                nameEn = "Supported Mode 09 info types",
                nameDe = "Unterstützte Mode-09-Infotypen",
                value = info.supportedInfoTypes.joinToString(", "),
                rawData = info.rawResponses.firstOrNull { it.startsWith("4900", ignoreCase = true) }.orEmpty(),
                commandName = "OBD 0900",
                address = "MSE8 Mode 09"
            )
        }

        // Text fields use isNotBlank, so a VIN of only spaces adds no entry, while the list fields
        // need just one element.
        if (info.vin.isNotBlank()) {
            values += EcuSpecialValue(
                id = "mse8_mode09_vin",
                nameEn = "Mode 09 VIN",
                nameDe = "Mode 09 VIN",
                value = info.vin,
                rawData = info.rawResponses.firstOrNull { it.startsWith("4902", ignoreCase = true) }.orEmpty(),
                commandName = "OBD 0902",
                address = "MSE8 Mode 09"
            )
        }

        if (info.calibrationIds.isNotEmpty()) {
            // Several IDs are joined with a comma and space, e.g. [A, B] becomes "A, B", but
            // rawData keeps only the first 4904 reply.
            values += EcuSpecialValue(
                id = "mse8_mode09_calibration_id",
                nameEn = "Mode 09 Calibration ID",
                nameDe = "Mode 09 Calibration ID",
                value = info.calibrationIds.joinToString(", "),
                rawData = info.rawResponses.firstOrNull { it.startsWith("4904", ignoreCase = true) }.orEmpty(),
                commandName = "OBD 0904",
                address = "MSE8 Mode 09"
            )
        }

        if (info.cvns.isNotEmpty()) {
            values += EcuSpecialValue(
                id = "mse8_mode09_cvn",
                nameEn = "Mode 09 CVN",
                nameDe = "Mode 09 CVN",
                value = info.cvns.joinToString(", "),
                rawData = info.rawResponses.firstOrNull { it.startsWith("4906", ignoreCase = true) }.orEmpty(),
                commandName = "OBD 0906",
                address = "MSE8 Mode 09"
            )
        }

        if (info.ecuName.isNotBlank()) {
            values += EcuSpecialValue(
                id = "mse8_mode09_ecu_name",
                nameEn = "Mode 09 ECU name",
                nameDe = "Mode 09 ECU-Name",
                value = info.ecuName,
                rawData = info.rawResponses.firstOrNull { it.startsWith("490A", ignoreCase = true) }.orEmpty(),
                commandName = "OBD 090A",
                address = "MSE8 Mode 09"
            )
        }

        // PID 08 has no decoded field here, so this entry depends only on a non-blank 4908 reply
        // and its value is fixed text.
        val iuprRaw = info.rawResponses.firstOrNull { it.startsWith("4908", ignoreCase = true) }
        if (!iuprRaw.isNullOrBlank()) {
            values += EcuSpecialValue(
                id = "mse8_mode09_0908_raw",
                nameEn = "In-use performance tracking raw",
                nameDe = "In-use Performance Tracking Rohdaten",
                value = "Mode 09 PID 08: raw data saved",
                rawData = iuprRaw,
                commandName = "OBD 0908",
                address = "MSE8 Mode 09"
            )
        }

        // Empty when nothing was decoded and no 4908 reply exists.
        return values
    }
}
