/*
 * Holds one module's UDS trouble-code read result for a request/response address pair.
 */
package com.dradavia.coodiag.core.diagnosis

data class UdsModuleDtcResult(
    val requestId: Int,
    val responseId: Int,
    val dtcs: List<UdsModuleDtc> = emptyList(),
    val statusAvailabilityMask: Int = 0,
    val rawResponse: String = ""
) {
    /**
     * Request 0x7e0 with response 0x7e8 gives "0x7E0/0x7E8".
     */
    val addressLabel: String
        get() = "0x${requestId.toString(16).uppercase()}/0x${responseId.toString(16).uppercase()}"
}
