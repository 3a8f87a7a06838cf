package com.dradavia.coodiag.ui.screens.report

import android.content.Context
import com.dradavia.coodiag.core.diagnosis.GenericObdDiagnosticResult
import com.dradavia.coodiag.core.dtc.DtcResolver
import com.dradavia.coodiag.core.ecuprofile.prediction.VehicleEcuPrediction
import com.dradavia.coodiag.core.manufacturer.ManufacturerVehicleData
import com.dradavia.coodiag.core.obd.ObdMonitorStatus
import com.dradavia.coodiag.core.report.ProfileDtcSummaryExtractor
import com.dradavia.coodiag.core.report.ReportValueFormatter
import com.dradavia.coodiag.core.session.DiagnosticSessionStore
import com.dradavia.coodiag.core.vehicle.DecodedVinInfo
import com.dradavia.coodiag.core.vehicle.VehicleDisplayNameResolver
import com.dradavia.coodiag.core.vehicle.VehicleIdentityGuard
import com.dradavia.coodiag.core.vehicle.VehicleIdentityStatus
import com.dradavia.coodiag.core.vehicle.VinDecoder

private fun buildBrandManufacturerText(info: DecodedVinInfo?): String {
    if (info == null) {
        return ""
    }
    // Blank and "UNKNOWN" parts are dropped. distinct() shows a brand hint that equals the
    // manufacturer only once, and a null info gives "".
    return listOf(info.brandHint, info.manufacturer)
        .filter { it.isNotBlank() && it != "UNKNOWN" }
        .distinct()
        .joinToString(" / ")
}

internal fun buildReportScreenPresentation(
    context: Context,
    initialDiagnosisResult: GenericObdDiagnosticResult?,
    generalTestResult: GenericObdDiagnosticResult?,
    moduleDtcScanResult: GenericObdDiagnosticResult?,
    manufacturerData: ManufacturerVehicleData?,
    prediction: VehicleEcuPrediction?,
    logEntries: List<String>,
    english: Boolean,
): ReportScreenPresentation {
    val reportResult = DiagnosticSessionStore.reportDiagnosisResult(
        initialDiagnosisResult,
        generalTestResult,
        moduleDtcScanResult,
        manufacturerData,
    )
    val vehicleInfo = reportResult?.vehicleInfo
    val vin = vehicleInfo?.vin.orEmpty()
    // A blank VIN is never decoded, so decodedVin is null and no VIN data is shown.
    val decodedVin = vin.takeIf { it.isNotBlank() }?.let { VinDecoder.decode(context, it) }
    // Manufacturer data only counts when it belongs to the same VIN.
    val verifiedManufacturerData = manufacturerData?.takeIf { it.vin == vin }
    val assessment = VehicleIdentityGuard.assess(
        vehicleInfo,
        reportResult?.ecuProfileMatch,
        verifiedManufacturerData,
    )

    // A null report result yields empty lists, so the report still builds with no DTC rows.
    val storedDtcs = reportResult?.storedDtcs.orEmpty()
    val pendingDtcs = reportResult?.pendingDtcs.orEmpty()
    val permanentDtcs = reportResult?.permanentDtcs.orEmpty()
    val profileDtcs = ProfileDtcSummaryExtractor.activeProfileDtcs(
        reportResult?.ecuSpecialValues.orEmpty(),
        (storedDtcs + pendingDtcs + permanentDtcs).toSet(),
    )

    val displayName = VehicleDisplayNameResolver.resolve(
        verifiedManufacturerData,
        reportResult?.ecuProfileMatch?.familyId,
        "",
    )
    // Branch order matters: if the assessment allows the raw ECU name in the summary, it wins over
    // the conflict and unverified texts.
    val identityStatusText = when {
        assessment.showRawEcuNameInSummary -> assessment.rawEcuName
        assessment.status == VehicleIdentityStatus.CONFLICT ->
            if (english) "Unverified - identity conflict" else "Nicht verifiziert - Identit\u00e4tskonflikt"
        assessment.status == VehicleIdentityStatus.UNVERIFIED ->
            if (english) "Unverified Mode 09 value" else "Nicht verifizierter Mode-09-Wert"
        else -> ""
    }
    val identityConflictDetail = when (assessment.status) {
        VehicleIdentityStatus.CONFLICT -> {
            if (english) {
                // The model-year suffix is left out when the manufacturer data has no model year.
                val modelYearSuffix = assessment.manufacturerModelYear?.let { " MY$it" } ?: ""
                "KTM manufacturer data identifies ${assessment.manufacturerModelName}$modelYearSuffix; the raw Mode 09 ECU-name value is contradictory and is not used as an ECU-family identity."
            } else {
                val modelYearSuffix = assessment.manufacturerModelYear?.let { " MY$it" } ?: ""
                "Die KTM-Herstellerabfrage identifiziert ${assessment.manufacturerModelName}$modelYearSuffix; der widerspr\u00fcchliche rohe Mode-09-ECU-Name wird nicht als ECU-Familienidentit\u00e4t verwendet."
            }
        }
        VehicleIdentityStatus.UNVERIFIED ->
            if (english) {
                "The raw Mode 09 ECU-name value is not supported by the verified ECU profile or confirmed software identity."
            } else {
                "Der rohe Mode-09-ECU-Name wird weder durch das verifizierte ECU-Profil noch durch eine best\u00e4tigte Softwareidentit\u00e4t gest\u00fctzt."
            }
        // This when has no else branch, so every new VehicleIdentityStatus value must get a detail
        // text here before the code compiles.
        VehicleIdentityStatus.CONSISTENT -> ""
    }

    // Row order is stored, pending, permanent, then profile DTCs, then UDS module results in the
    // order they were returned.
    val allDtcs = buildList {
        addAll(resolvedDtcRows(context, english, "STORED", storedDtcs))
        addAll(resolvedDtcRows(context, english, "PENDING", pendingDtcs))
        addAll(resolvedDtcRows(context, english, "PERMANENT", permanentDtcs))
        addAll(profileDtcs.map { ReportDtcPresentation(it.status, it.code, it.description) })
        for (moduleResult in reportResult?.moduleDtcResults.orEmpty()) {
            for (dtc in moduleResult.dtcs) {
                // Manufacturer-specific definitions are only used for the 0x7E0 request address.
                val definition = if (moduleResult.requestId == 0x7E0) {
                    DtcResolver.resolve(context, dtc.baseCode)
                } else {
                    DtcResolver.resolveGenericOnly(context, dtc.baseCode)
                }
                // Falls back to the raw status byte as two uppercase hex digits when no status
                // label is active; for example 8 becomes "0x08" and 175 becomes "0xAF". Only the
                // digits are uppercased, so the prefix stays "0x".
                val statusText = dtc.activeStatusLabels().joinToString(", ").ifBlank {
                    "0x" + dtc.statusByte.toString(16).padStart(2, '0').uppercase()
                }
                val name = if (english) {
                    // Uses the other language when the preferred name is blank.
                    definition.nameEn.ifBlank { definition.nameDe }
                } else {
                    definition.nameDe.ifBlank { definition.nameEn }
                }
                add(
                    ReportDtcPresentation(
                        "UDS ${moduleResult.addressLabel} \u00b7 $statusText",
                        dtc.displayCode,
                        name,
                    )
                )
            }
        }
    }

    // These rows come from the initial diagnosis, not from the merged report result, so they still
    // show the codes that were present before any clear.
    val initialDtcRows = buildList {
        for (code in initialDiagnosisResult?.storedDtcs.orEmpty()) {
            addAll(resolvedDtcRows(context, english, "INITIAL STORED", listOf(code)))
        }
        for (code in initialDiagnosisResult?.pendingDtcs.orEmpty()) {
            addAll(resolvedDtcRows(context, english, "INITIAL PENDING", listOf(code)))
        }
        for (code in initialDiagnosisResult?.permanentDtcs.orEmpty()) {
            addAll(resolvedDtcRows(context, english, "INITIAL PERMANENT", listOf(code)))
        }
    }

    val clearEntries = logEntries.filter {
        // Matches both the German and the English log wording, ignoring case.
        it.contains("DTC l\u00f6schen", ignoreCase = true) || it.contains("DTC clear", ignoreCase = true)
    }

    val specialValues = reportResult?.ecuSpecialValues.orEmpty()
    // Only values flagged for the report are grouped, and values with a blank group go under
    // "M3C". groupBy keeps first-seen order and sortedBy is stable, so groups with equal rank keep
    // that order.
    val specialGroups = specialValues.asSequence()
        .filter { it.report }
        .groupBy { it.group.ifBlank { "M3C" } }
        .toList()
        .sortedBy { specialGroupOrder(it.first) }
        .map { (groupName, values) ->
            ReportSpecialGroupPresentation(
                ReportValueFormatter.cleanLabel(displaySpecialGroupName(groupName)).uppercase(),
                values.map { value ->
                    val name = if (english) {
                        // Name falls back to the other language and then to the raw key, so a row
                        // never gets an empty name when a key exists.
                        value.nameEn.ifBlank { value.nameDe.ifBlank { value.key } }
                    } else {
                        value.nameDe.ifBlank { value.nameEn.ifBlank { value.key } }
                    }
                    ReportSpecialValuePresentation(name, ReportValueFormatter.specialValueDetail(value, english))
                },
            )
        }

    val summaryValues = mapOf(
        "operating_hours" to ReportValueFormatter.summaryOperatingHours(specialValues, english),
        "ecu_part_number" to ReportValueFormatter.summaryEcuPartNumber(specialValues),
        "software_id" to ReportValueFormatter.summarySoftwareId(specialValues),
        "software_family" to findSpecialValue(specialValues, "kwp_1a_sw_family"),
        "calibration_block" to ReportValueFormatter.summaryCalibrationBlock(specialValues),
        "hardware_number" to ReportValueFormatter.summaryHardwareNumber(specialValues),
        "supplier" to findSpecialValue(specialValues, "kwp_1a_supplier"),
        "boot_id" to ReportValueFormatter.summaryBootId(specialValues),
        "application_id" to ReportValueFormatter.summaryApplicationId(specialValues),
        "programming_date" to ReportValueFormatter.summaryProgrammingDate(specialValues),
        "workshop_code" to ReportValueFormatter.summaryWorkshopCode(specialValues),
        "application_checksum" to ReportValueFormatter.summaryApplicationChecksum(specialValues),
        "calibration_checksum" to ReportValueFormatter.summaryCalibrationChecksum(specialValues),
        "bootloader_checksum" to ReportValueFormatter.summaryBootloaderChecksum(specialValues),
        "dataset_date" to findSpecialValue(specialValues, "kwp_1a_dataset_date"),
        "variant_coding" to ReportValueFormatter.summaryVariantCoding(specialValues, english),
        "battery_voltage" to ReportValueFormatter.summaryBatteryVoltage(specialValues),
        "mil_status" to ReportValueFormatter.summaryMilStatus(
            reportResult?.monitorStatus ?: ObdMonitorStatus(),
            english,
        ),
        "coolant_temperature" to ReportValueFormatter.summaryCoolantTemperature(specialValues),
        "tps" to ReportValueFormatter.summaryTps(specialValues),
        "transport_bits" to ReportValueFormatter.summaryTransportBits(specialValues),
    )

    return ReportScreenPresentation(
        reportResult,
        logEntries,
        decodedVin,
        verifiedManufacturerData,
        prediction,
        assessment,
        profileDtcs,
        allDtcs,
        initialDtcRows,
        clearEntries,
        specialGroups,
        summaryValues,
        displayName,
        identityStatusText,
        identityConflictDetail,
    )
}
