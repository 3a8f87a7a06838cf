/*
 * Captures the outcome of one adapter command, keeping the raw reply beside a cleaned copy and
 * recording attempts, timing and whether the prompt arrived.
 */
package com.dradavia.coodiag.core.elm327

data class Elm327CommandResult(
    val command: String,
    val success: Boolean,
    val rawResponse: String,
    val cleanResponse: String,
    val errorMessage: String? = null,
    val attemptCount: Int = 1,
    val durationMs: Long = 0L,
    val adapterBufferFull: Boolean = false,
    val terminalForRequest: Boolean = false,
    val promptReceived: Boolean = false,
)
