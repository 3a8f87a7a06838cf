package com.dradavia.coodiag.ui.screens.report

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dradavia.coodiag.R
import com.dradavia.coodiag.core.diagnosis.GenericObdDiagnosticResult
import com.dradavia.coodiag.core.manufacturer.ManufacturerVehicleData
import com.dradavia.coodiag.core.obd.ObdFreezeFrameData
import com.dradavia.coodiag.core.obd.ObdVehicleInfo

/**
 * Each section takes isEnglish and picks its own English or German labels. Some labels are
 * hard-coded here, not taken from string resources.
 */
object ReportScreenKt {
    @Composable
    private fun mode09InfoSection(info: ObdVehicleInfo?) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // A null info and an empty support list both give an empty value.
            ReportRow(stringResource(R.string.label_mode09_support), info?.supportedInfoTypes?.joinToString(", ").orEmpty())
            // takeIf drops zero and negative counts, so a count of 0 shows as an empty value, the
            // same as a missing one.
            ReportRow(stringResource(R.string.label_vin_message_count), info?.vinMessageCount?.takeIf { it > 0 }?.toString().orEmpty())
            ReportRow(stringResource(R.string.label_calibration_count), info?.calibrationCount?.takeIf { it > 0 }?.toString().orEmpty())
            ReportRow(stringResource(R.string.label_cvn_count), info?.cvnCount?.takeIf { it > 0 }?.toString().orEmpty())
            ReportRow(stringResource(R.string.label_in_use_performance), info?.inUsePerformanceTracking?.joinToString("\n").orEmpty())
            ReportRow(stringResource(R.string.label_performance_compression), info?.performanceTrackingCompression.orEmpty())
        }
    }

    @Composable
    private fun ktmVinLookupSection(isEnglish: Boolean) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // The sections below each start with the same 28 dp spacer to keep gaps between them
            // equal.
            Spacer(modifier = Modifier.height(28.dp))
            SectionTitle(
                if (isEnglish) "KTM VIN LOOKUP" else "KTM VIN-ABFRAGE"
            )
            // The status text is fixed and does not reflect any lookup result.
            ReportRow(
                "STATUS",
                if (isEnglish) "Manufacturer lookup in progress…" else "Herstellerabfrage läuft…"
            )
        }
    }

    @Composable
    private fun manufacturerVehicleBlock(
        data: ManufacturerVehicleData,
        isEnglish: Boolean
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Spacer(modifier = Modifier.height(28.dp))
            ManufacturerVehicleSection(
                data,
                isEnglish
            )
        }
    }

    @Composable
    private fun dtcStatusSection(
        confirmedDtcs: List<String>,
        activeDtcs: List<String>,
        pendingDtcs: List<String>,
        permanentDtcs: List<String>,
        dtcPresentations: List<ReportDtcPresentation>
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Spacer(modifier = Modifier.height(28.dp))
            SectionTitle(stringResource(R.string.section_dtc))

            // The no-DTC message depends only on the four code lists, not on dtcPresentations. If
            // every list is empty, any presentations are ignored. If some list has codes but
            // dtcPresentations is empty, the section shows only its title.
            if (confirmedDtcs.isEmpty() && activeDtcs.isEmpty() && pendingDtcs.isEmpty() && permanentDtcs.isEmpty()) {
                ReportRow(
                    stringResource(R.string.label_status),
                    stringResource(R.string.diagnosis_no_dtcs)
                )
            } else {
                dtcPresentations.forEach { presentation ->
                    DtcReportRow(
                        presentation.status,
                        presentation.code,
                        presentation.description
                    )
                }
            }
        }
    }

    @Composable
    private fun dtcHistorySection(
        isEnglish: Boolean,
        initialDtcRows: List<ReportDtcPresentation>,
        clearHistoryRows: List<String>,
        currentFaultMemoryRows: List<ReportDtcPresentation>
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Spacer(modifier = Modifier.height(28.dp))
            SectionTitle(
                if (isEnglish) "DTC HISTORY" else "DTC VERLAUF"
            )

            // ── 1. Erstdiagnose ──────────────────────────────────────────────────────
            if (initialDtcRows.isEmpty()) {
                ReportRow(
                    if (isEnglish) "INITIAL DIAGNOSIS" else "ERSTDIAGNOSE",
                    "0 DTC"
                )
            } else {
                // Every row gets the same fixed status label, so presentation.status is not shown
                // in this block.
                initialDtcRows.forEach { it: ReportDtcPresentation ->
                    DtcReportRow(
                        if (isEnglish) "INITIAL" else "ERSTDIAGNOSE",
                        it.code,
                        it.description
                    )
                }
            }

            // ── 2. Löschvorgänge ─────────────────────────────────────────────────────
            clearHistoryRows.forEachIndexed { index, s ->
                ReportRow(
                    if (isEnglish) "CLEAR EVENT ${index + 1}" else "LÖSCHVORGANG ${index + 1}",
                    s
                )
            }

            // ── 3. Aktueller Speicher ────────────────────────────────────────────────
            val currentLabel = if (isEnglish) "CURRENT FAULT MEMORY" else "AKTUELLER FEHLERSPEICHER"
            if (currentFaultMemoryRows.isEmpty()) {
                ReportRow(
                    currentLabel,
                    if (isEnglish) "0 DTC – no fault codes stored" else "0 DTC – keine Fehlercodes gespeichert"
                )
            } else {
                // The "0 DTC" fallback below applies only when there is exactly one row and its
                // code is blank. With two or more rows, the ", " separator keeps the joined string
                // from being blank.
                val codes = currentFaultMemoryRows.joinToString(", ") { it.code }
                ReportRow(
                    currentLabel,
                    if (codes.isNotBlank()) codes else "0 DTC"
                )
            }
        }
    }

    @Composable
    private fun ecuProfileMatchSection(
        isEnglish: Boolean,
        matchReasons: List<String>
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Spacer(modifier = Modifier.height(28.dp))
            SectionTitle(
                if (isEnglish) "ECU PROFILE MATCH" else "ECU PROFIL ERKENNUNG"
            )

            // With no reasons, the section shows only its title.
            matchReasons.forEachIndexed { index, reason ->
                ReportRow(
                    if (isEnglish) "MATCH REASON ${index + 1}" else "MATCH GRUND ${index + 1}",
                    reason
                )
            }
        }
    }

    @Composable
    private fun preparedSpecialValuesBlock(
        preparedSpecialGroups: List<ReportSpecialGroupPresentation>,
        isEnglish: Boolean,
        report: GenericObdDiagnosticResult
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Spacer(modifier = Modifier.height(28.dp))
            // The profile family id and variant name come from the report, not from the prepared
            // groups.
            PreparedSpecialValuesSection(
                preparedSpecialGroups,
                isEnglish,
                report.ecuProfileMatch.familyId,
                report.ecuProfileMatch.variantDisplayName
            )
        }
    }

    @Composable
    private fun rawResponsesBlock(vehicleInfo: ObdVehicleInfo?) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Spacer(modifier = Modifier.height(28.dp))
            Mode09RawResponsesSection(
                vehicleInfo?.rawResponses.orEmpty()
            )
        }
    }

    @Composable
    private fun monitorStatusBlock(report: GenericObdDiagnosticResult) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Spacer(modifier = Modifier.height(28.dp))
            MonitorStatusSection(report.monitorStatus)
        }
    }

    @Composable
    private fun freezeFrameSection(
        freezeFrame: ObdFreezeFrameData?,
        isEnglish: Boolean
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Spacer(modifier = Modifier.height(28.dp))
            SectionTitle(stringResource(R.string.section_freeze_frame))

            // When available is false, stored values are hidden and the no-freeze-frame message is
            // shown instead.
            if (freezeFrame == null || !freezeFrame.available || freezeFrame.values.isEmpty()) {
                ReportRow(
                    stringResource(R.string.label_status),
                    stringResource(R.string.report_no_freeze_frame)
                )
            } else {
                freezeFrame.values.forEach { value ->
                    // Prefer the name in the selected language, falling back to the other one
                    val name = if (isEnglish) value.nameEn.ifBlank { value.nameDe } else value.nameDe.ifBlank { value.nameEn }
                    // trim removes the trailing space when unit is empty, so a value of 42 with no
                    // unit shows as "42", not "42 ".
                    ReportRow(name, "${value.value} ${value.unit}".trim())
                }
            }
        }
    }

}
