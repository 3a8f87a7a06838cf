/*
 * Holds one manufacturer lookup result for a VIN: status, model details, recall flag, messages and
 * service entries, plus timing, retry and error diagnostics.
 */
package com.dradavia.coodiag.core.manufacturer

/**
 * requestedAtEpochMs defaults to construction time, while completedAtEpochMs and durationMs stay 0
 * unless given. Example: SUCCESS with only modelYear 2020 is reportable; SUCCESS with every data
 * field empty is not.
 */
data class ManufacturerVehicleData(
    val provider: String = "KTM",
    val vin: String,
    val status: ManufacturerLookupStatus,
    val modelName: String = "",
    val modelYear: Int? = null,
    val recallActive: Boolean? = null,
    val messages: List<String> = emptyList(),
    val services: List<ManufacturerServiceEntry> = emptyList(),
    val requestedAtEpochMs: Long = System.currentTimeMillis(),
    val completedAtEpochMs: Long = 0L,
    val durationMs: Long = 0L,
    val attempts: Int = 1,
    val retryReason: String = "",
    val httpStatus: Int? = null,
    val errorType: String = "",
    val errorMessage: String = "",
    val debugResponsePreview: String = ""
) {
    // A successful lookup is only worth reporting if it returned at least some data.
    val reportable: Boolean
        get() = status == ManufacturerLookupStatus.SUCCESS &&
            (modelName.isNotBlank() || modelYear != null || messages.isNotEmpty() || services.isNotEmpty())
}
