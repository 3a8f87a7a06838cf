/*
 * Carries a service run's success flag, title, message, and optional raw start and stop text.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.miu4

data class Miu4ServiceExecutionResult(
    val success: Boolean,
    val title: String,
    val message: String,
    val startRaw: String = "",
    val stopRaw: String = ""
)
