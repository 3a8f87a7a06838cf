package com.dradavia.coodiag.ui.screens.report;

import com.dradavia.coodiag.core.dtc.DtcResolver;
import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId;
import com.dradavia.coodiag.core.ecuprofile.model.EcuSpecialValue;
import com.dradavia.coodiag.core.ecuprofile.profiles.m3c.M3cReportMapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

private fun resolvedDtcRows(
    context: android.content.Context,
    isEnglish: Boolean,
    groupId: String,
    codes: List<String>
): List<ReportDtcPresentation> = codes.map { code ->
    val definition = DtcResolver.resolve(context, code)
    // Prefer the report language and fall back to the other one when it is blank
    var localizedName: String
    // If both names are blank, the row gets an empty name.
    if (isEnglish) {
        localizedName = definition.nameEn
        if (localizedName.isBlank()) {
            localizedName = definition.nameDe
        }
    } else {
        localizedName = definition.nameDe
        if (localizedName.isBlank()) {
            localizedName = definition.nameEn
        }
    }
    ReportDtcPresentation(groupId, definition.code, localizedName)
}

/**
 * Picks the motorcycle name shown in the report. A blank, generic or ECU-code-like reported name is
 * replaced by a special value read from the ECU, or by the fallback name when that is usable.
 */
private fun detectedMotorcycleDisplayName(
    reportedName: String,
    specialValues: List<EcuSpecialValue>,
    fallbackName: String
): String {
    val normalized = reportedName.trim().uppercase(Locale.ROOT)
    val hasUsableFallback = !fallbackName.isBlank() &&
        fallbackName.uppercase(Locale.ROOT) != "GENERIC" &&
        fallbackName.uppercase(Locale.ROOT) != "GENERIC OBD"
    // This must match isTechnicalVehicleIdentifier. The length limit matters: "QH2500" (6 chars)
    // matches, but "QH25000" (7 chars) does not.
    val looksLikeEcuIdentifier = normalized.length in 3..6 && (
        normalized.startsWith("VBK") || normalized.startsWith("QH") || normalized.startsWith("KM") ||
            normalized.startsWith("A2C") || normalized == "OPEN" || normalized == "OPE"
        )
    if (reportedName.isBlank() || normalized == "GENERIC MOTORCYCLE" || normalized == "CUSTOM MOTORCYCLE" ||
        !isUsefulSummaryValue(reportedName) || looksLikeEcuIdentifier
    ) {
        val ecuName = firstNonBlankSpecialValue(
            specialValues,
            "kwp_1a_vehicle_name_07",
            "kwp_1a_model_name_08",
            "kwp_1a_vehicle_targets"
        )
        // A non-blank ECU name that still looks technical is returned only when there is no usable
        // fallback, so an ECU-code-like name can still end up in the report.
        if (ecuName.isBlank() || isTechnicalVehicleIdentifier(ecuName)) {
            if (hasUsableFallback) {
                return fallbackName
            }
            // Both the ECU values and the fallback are unusable, so the original reported name is
            // kept, even if it is blank.
            if (ecuName.isBlank()) {
                return reportedName
            }
        }
        return ecuName
    }
    return reportedName
}

private fun displaySpecialGroupName(groupName: String): String = when {
    // Exact names must come before each family's startsWith branch, or the prefix branch would
    // catch them first.
    groupName.equals("MIU4UDSDTC", ignoreCase = true) || groupName.equals("MIU4 UDS DTC", ignoreCase = true) ->
        "MIU4 UDS DTC"
    groupName.equals("MIU4 UDS Session", ignoreCase = true) -> "MIU4 UDS Session"
    groupName.equals("MIU4 UDS Identification", ignoreCase = true) -> "MIU4 UDS Identification"
    groupName.equals("MIU4 TPS / Setup Readiness", ignoreCase = true) -> "MIU4 TPS / Setup Readiness"
    groupName.equals("MIU4 Mode 09", ignoreCase = true) -> "MIU4 Mode 09"
    groupName.startsWith("MIU4", ignoreCase = true) -> groupName.trim()
    groupName.equals("MSE6UDSDTC", ignoreCase = true) || groupName.equals("MSE6 UDS DTC", ignoreCase = true) ||
        groupName.equals("MSE6 - UDS DTC", ignoreCase = true) -> "MSE6 - UDS DTC"
    groupName.equals("MSE6Profile", ignoreCase = true) -> "MSE6 Profile"
    groupName.equals("MSE6UDS Session", ignoreCase = true) -> "MSE6 UDS Session"
    groupName.equals("MSE6UDS Identification", ignoreCase = true) -> "MSE6 UDS Identification"
    // The replacements are case-sensitive even though the prefix test is not. "MSE6UDSFreeze"
    // becomes "MSE6 UDS Freeze", but a lower-case "mse6uds" is only trimmed.
    groupName.startsWith("MSE6", ignoreCase = true) ->
        groupName.replace("MSE6UDS", "MSE6 UDS ").replace("MSE6Profile", "MSE6 Profile").trim()
    groupName.equals("ME17 LC8c UDS DTC", ignoreCase = true) -> "ME17 LC8c UDS DTC"
    groupName.equals("ME17 LC8c UDS Session", ignoreCase = true) -> "ME17 LC8c UDS Session"
    groupName.equals("ME17 LC8c UDS Identification", ignoreCase = true) -> "ME17 LC8c UDS Identification"
    groupName.equals("ME17 LC8c Mode 09", ignoreCase = true) -> "ME17 LC8c Mode 09"
    groupName.equals("ME17 LC8c Safety", ignoreCase = true) -> "ME17 LC8c Safety"
    groupName.startsWith("ME17", ignoreCase = true) -> groupName.trim()
    else -> M3cReportMapper.displayGroupName(groupName)
}

private fun ecuSpecialReportTitle(familyId: EcuFamilyId?, vehicleName: String?, isEnglish: Boolean): String =
    when (familyId) {
        EcuFamilyId.UAES_MSE6 -> {
            // A null vehicle name is treated as empty, which gives the MSE6.0 title.
            val upperName = (vehicleName ?: "").uppercase(Locale.ROOT)
            if (upperName.contains("CFMOTO")) {
                "CFMOTO 450 SERIES ECU REPORT"
            } else {
                "UAES MSE6.0 ECU REPORT"
            }
        }
        EcuFamilyId.CFMOTO_1000_MSE9 -> "CFMOTO MSE9.0 ECU REPORT"
        EcuFamilyId.CFMOTO_800NK_ME17_8_10 -> "CFMOTO 800NK ME17.8.10 ECU REPORT"
        EcuFamilyId.M3C -> "M3C / QH2500 FULL ECU REPORT"
        EcuFamilyId.KEIHIN_690_701_EUR5 -> "690/700/701 SERIES KEIHIN EUR5 ECU REPORT"
        EcuFamilyId.BOSCH_ME17_9_21_LC8C -> {
            val upperName = (vehicleName ?: "").uppercase(Locale.ROOT)
            // NORDEN is tested before 890, so a name containing both gets the Norden title.
            if (upperName.contains("NORDEN")) {
                "HUSQVARNA NORDEN 901 ME17.9.21 ECU REPORT"
            } else if (upperName.contains("890")) {
                "KTM 890 ADVENTURE ME17.9.21 ECU REPORT"
            } else {
                "KTM/HQV LC8C ME17.9.21 ECU REPORT"
            }
        }
        EcuFamilyId.MAGNETI_MARELLI_MIU4 -> {
            val upperName = (vehicleName ?: "").uppercase(Locale.ROOT)
            // Any one of VESPA, GTS or 310 in the name selects the Vespa title. A null name gives
            // the generic MIU4 title.
            if (!upperName.contains("VESPA") && !upperName.contains("GTS") && !upperName.contains("310")) {
                "MAGNETI MARELLI MIU4 ECU REPORT"
            } else {
                "VESPA 310 SERIES MIU4 ECU REPORT"
            }
        }
        else -> if (isEnglish) "ECU SPECIAL REPORT" else "ECU SPEZIALREPORT"
    }

/** Returns the first useful display value stored under [key], or an empty string. */
private fun findSpecialValue(specialValues: List<EcuSpecialValue>, key: String): String =
    specialValues.asSequence()
        .filter { it.key == key }
        .map { it.displayValue }
        .firstOrNull { isUsefulSummaryValue(it) } ?: ""

private fun firstNonBlankSpecialValue(specialValues: List<EcuSpecialValue>, vararg keys: String): String {
    for (key in keys) {
        // findSpecialValue already drops error responses, so a key that holds only "NO DATA" falls
        // through to the next key.
        val value = findSpecialValue(specialValues, key)
        if (!value.isBlank()) {
            return value
        }
    }
    return ""
}

private fun formatManufacturerLookupTime(timestampMillis: Long): String {
    // Zero or a negative timestamp means there is no lookup time, and an empty string is shown.
    if (timestampMillis <= 0L) {
        return ""
    }
    // This uses the device locale and default time zone, so the same timestamp can print
    // differently on different devices.
    return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(timestampMillis))
}

/** True when the value is empty, an error response or looks like an ECU part/software identifier. */
private fun isTechnicalVehicleIdentifier(value: String): Boolean {
    val normalized = value.trim().uppercase(Locale.ROOT)
    if (normalized.isBlank() || !isUsefulSummaryValue(value)) {
        return true
    }
    return normalized.length in 3..6 && (
        normalized.startsWith("VBK") || normalized.startsWith("QH") || normalized.startsWith("KM") ||
            normalized.startsWith("A2C") || normalized == "OPEN" || normalized == "OPE"
        )
}

/** False for blank values and typical negative or missing ECU responses. */
private fun isUsefulSummaryValue(value: String): Boolean {
    val normalized = value.trim().uppercase(Locale.ROOT)
    // These are case-insensitive substring checks, so any text containing, for example, "UNABLE"
    // or "NO DATA" is treated as not useful.
    return !normalized.isBlank() &&
        !normalized.contains("NEGATIVE RESPONSE") &&
        !normalized.contains("NRC ") &&
        !normalized.contains("NO DATA") &&
        !normalized.contains("NO USABLE DATA") &&
        !normalized.contains("NOT SUPPORTED") &&
        !normalized.contains("UNABLE") &&
        !normalized.contains("BUFFER FULL")
}

/**
 * Lower numbers sort first. Unknown groups of a known family get 100 and so follow its listed
 * groups. The names accepted here should match displaySpecialGroupName.
 */
private fun specialGroupOrder(groupName: String): Int = when {
    groupName.equals("MIU4 UDS Session", ignoreCase = true) -> 20
    groupName.equals("MIU4 UDS Identification", ignoreCase = true) -> 30
    groupName.equals("MIU4 TPS / Setup Readiness", ignoreCase = true) -> 35
    groupName.equals("MIU4UDSDTC", ignoreCase = true) || groupName.equals("MIU4 UDS DTC", ignoreCase = true) -> 40
    groupName.equals("MIU4 Mode 09", ignoreCase = true) -> 50
    groupName.startsWith("MIU4", ignoreCase = true) -> 100
    groupName.equals("MSE6Profile", ignoreCase = true) -> 10
    groupName.equals("MSE6UDS Session", ignoreCase = true) -> 20
    groupName.equals("MSE6UDS Identification", ignoreCase = true) -> 30
    groupName.equals("MSE6UDSDTC", ignoreCase = true) || groupName.equals("MSE6 UDS DTC", ignoreCase = true) ||
        groupName.equals("MSE6 - UDS DTC", ignoreCase = true) -> 40
    groupName.startsWith("MSE6", ignoreCase = true) -> 100
    groupName.equals("ME17 LC8c Mode 09", ignoreCase = true) -> 10
    groupName.equals("ME17 LC8c UDS Session", ignoreCase = true) -> 20
    groupName.equals("ME17 LC8c UDS Identification", ignoreCase = true) -> 30
    groupName.equals("ME17 LC8c Safety", ignoreCase = true) -> 35
    groupName.equals("ME17 LC8c UDS DTC", ignoreCase = true) -> 40
    groupName.startsWith("ME17", ignoreCase = true) -> 100
    else -> M3cReportMapper.groupOrder(groupName)
}
