/*
 * Holds the outcome of a generic OBD diagnostic run: vehicle info, monitor and freeze-frame data,
 * ECU profile match, stored, pending and permanent DTCs, per-module UDS results and a raw log.
 */
package com.dradavia.coodiag.core.diagnosis

import com.dradavia.coodiag.core.ecuprofile.EcuProfileMatchResult
import com.dradavia.coodiag.core.ecuprofile.model.EcuSpecialValue
import com.dradavia.coodiag.core.obd.ObdFreezeFrameData
import com.dradavia.coodiag.core.obd.ObdMonitorStatus
import com.dradavia.coodiag.core.obd.ObdVehicleInfo

/**
 * Only success must be given, and every other field defaults to an empty value, so a failure can
 * be built from just success = false and an errorMessage.
 */
data class GenericObdDiagnosticResult(
    val success: Boolean,
    val vehicleInfo: ObdVehicleInfo = ObdVehicleInfo(),
    val monitorStatus: ObdMonitorStatus = ObdMonitorStatus(),
    val freezeFrame: ObdFreezeFrameData = ObdFreezeFrameData(),
    val ecuProfileMatch: EcuProfileMatchResult = EcuProfileMatchResult(),
    val ecuSpecialValues: List<EcuSpecialValue> = emptyList(),
    val storedDtcs: List<String> = emptyList(),
    val pendingDtcs: List<String> = emptyList(),
    val permanentDtcs: List<String> = emptyList(),
    val moduleDtcResults: List<UdsModuleDtcResult> = emptyList(),
    val rawLog: List<String> = emptyList(),
    val errorMessage: String = ""
)
