/*
 * Holds vehicle information read over OBD as one immutable value, with every field defaulting to
 * an empty string, list or set, zero or false.
 */
package com.dradavia.coodiag.core.obd

/**
 * A no-argument instance is valid, and copy() with named fields changes only those fields.
 */
data class ObdVehicleInfo(
    val vin: String = "",
    val calibrationIds: List<String> = emptyList(),
    val cvns: List<String> = emptyList(),
    val supportedInfoTypes: List<String> = emptyList(),
    val vinMessageCount: Int = 0,
    val calibrationCount: Int = 0,
    val cvnCount: Int = 0,
    val ecuName: String = "",
    val inUsePerformanceTracking: List<String> = emptyList(),
    val performanceTrackingCompression: String = "",
    val supportedPids: Set<Int> = emptySet(),
    val supportedPidsKnown: Boolean = false,
    val rawResponses: List<String> = emptyList()
)
