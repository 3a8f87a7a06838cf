/*
 * Bundles one read's outputs: the detection, profile match, vehicle info, special values, and
 * stored DTCs with their raw response text.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.keihin4t

import com.dradavia.coodiag.core.ecuprofile.EcuProfileMatchResult
import com.dradavia.coodiag.core.ecuprofile.model.EcuSpecialValue
import com.dradavia.coodiag.core.obd.ObdVehicleInfo

/**
 * dtcCount is nullable and held separately from storedDtcs.
 */
data class KtmKeihinReadResult(
    val detection: KtmKeihinDetection,
    val profileMatch: EcuProfileMatchResult,
    val vehicleInfo: ObdVehicleInfo,
    val specialValues: List<EcuSpecialValue>,
    val storedDtcs: List<String>,
    val rawDtcResponse: String,
    val dtcCount: Int?,
)
