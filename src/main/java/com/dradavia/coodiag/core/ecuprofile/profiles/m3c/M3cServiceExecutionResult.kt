package com.dradavia.coodiag.core.ecuprofile.profiles.m3c

/**
 * Outcome of an M3C service run, with the raw start and stop responses.
 */
data class M3cServiceExecutionResult(
    val success: Boolean,
    val title: String,
    val message: String,
    val startRaw: String = "",
    val stopRaw: String = "",
)
