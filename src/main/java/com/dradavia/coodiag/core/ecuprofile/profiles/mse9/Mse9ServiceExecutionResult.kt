/*
 * Result of a service run; raw start and stop replies default to empty.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.mse9

data class Mse9ServiceExecutionResult(
    val success: Boolean,
    val title: String,
    val message: String,
    val startRaw: String = "",
    val stopRaw: String = ""
)
