/*
 * Turns the Mode 09 vehicle information into labelled report entries for the VOGE DS900 profile.
 * buildReportValues reads each field of ObdVehicleInfo and flattens lists into one string. It
 * passes each value to addEntry, which appends an EcuSpecialValue to a shared list or drops it
 * when there is nothing to show. Entries follow a fixed order: supported info types, VIN,
 * calibration IDs, CVNs and ECU name, then two raw tracking blocks that carry sanitized raw text
 * instead of a decoded value.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.vogeds900

import com.dradavia.coodiag.core.ecuprofile.model.EcuSpecialValue
import com.dradavia.coodiag.core.obd.ObdVehicleInfo
import com.dradavia.coodiag.core.obd.sanitizeObdRawText

object VogeDs900Mode09Profile {

    // Skips the entry when both the value and the raw data are blank.
    private fun addEntry(
        result: MutableList<EcuSpecialValue>,
        key: String,
        labelEn: String,
        labelDe: String,
        primaryValue: String,
        rawValue: String = "",
        pid: String = "Mode 09",
    ) {
        // An empty list joined by the caller gives an empty string, so a field the ECU did not
        // report never becomes an empty row.
        if (primaryValue.isBlank() && rawValue.isBlank()) return

        result += EcuSpecialValue(
            key = key,
            labelEn = labelEn,
            labelDe = labelDe,
            value = primaryValue.ifBlank { "not available" },
            rawValue = rawValue,
            pid = pid,
            profileName = "VOGE DS900 Mode 09",
        )
    }

    fun buildReportValues(
        vehicleInfo: ObdVehicleInfo,
    ): List<EcuSpecialValue> {
        val result = mutableListOf<EcuSpecialValue>()

        addEntry(
            result = result,
            key = "voge_ds900_mode09_support",
            labelEn = "Supported Mode 09 info types",
            labelDe = "Unterstützte Mode-09 InfoTypes",
            primaryValue = vehicleInfo.supportedInfoTypes.joinToString(", "),
        )

        addEntry(
            result = result,
            key = "voge_ds900_mode09_vin",
            labelEn = "Mode 09 VIN",
            labelDe = "Mode 09 VIN",
            primaryValue = vehicleInfo.vin,
        )

        addEntry(
            result = result,
            key = "voge_ds900_mode09_calid",
            labelEn = "Mode 09 Calibration ID",
            labelDe = "Mode 09 Kalibrier-ID",
            primaryValue = vehicleInfo.calibrationIds.joinToString(" / "),
        )

        addEntry(
            result = result,
            key = "voge_ds900_mode09_cvn",
            labelEn = "Mode 09 CVN",
            labelDe = "Mode 09 CVN",
            primaryValue = vehicleInfo.cvns.joinToString(" / "),
        )

        addEntry(
            result = result,
            key = "voge_ds900_mode09_ecu_name",
            labelEn = "Mode 09 ECU name",
            labelDe = "Mode 09 ECU-Name",
            primaryValue = vehicleInfo.ecuName,
        )

        // The raw blocks always get a fixed summary as their primary value, so this guard, not
        // addEntry's blank check, decides whether they appear.
        if (vehicleInfo.inUsePerformanceTracking.isNotEmpty()) {
            addEntry(
                result = result,
                key = "voge_ds900_mode09_0908_raw",
                labelEn = "In-use performance tracking raw",
                labelDe = "In-use Performance Tracking Rohdaten",
                primaryValue = "Mode 09 PID 08 raw data saved",
                rawValue = vehicleInfo.inUsePerformanceTracking.joinToString(separator = "\n") { line ->
                    sanitizeObdRawText(line)
                },
                pid = "Mode 09 0908",
            )
        }

        if (vehicleInfo.performanceTrackingCompression.isNotBlank()) {
            addEntry(
                result = result,
                key = "voge_ds900_mode09_090b_raw",
                labelEn = "Performance tracking compression raw",
                labelDe = "Performance Tracking Compression Rohdaten",
                primaryValue = "Mode 09 PID 0B raw data saved",
                rawValue = sanitizeObdRawText(vehicleInfo.performanceTrackingCompression),
                pid = "Mode 09 090B",
            )
        }

        return result
    }
}
