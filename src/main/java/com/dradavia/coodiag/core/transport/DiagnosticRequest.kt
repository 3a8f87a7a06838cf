/*
 * Describes one diagnostic command to send, defaulting to a 3,000 ms timeout.
 */
package com.dradavia.coodiag.core.transport

data class DiagnosticRequest(
    val command: String,
    val protocol: DiagnosticProtocol = DiagnosticProtocol.OBD_CAN_11BIT_500K,
    val timeoutMs: Long = 3_000L,
    val rawPayload: ByteArray? = null,
    val expectPositiveResponse: Boolean = true,
) {
    /**
     * Recomputed on each read, so "01 0c" gives "010C".
     */
    val normalizedCommand: String
        get() = normalizeDiagnosticCommand(command)
}
