/*
 * Carries a service run's outcome; both raw strings default to empty.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.m4c

data class M4cServiceExecutionResult(
    val success: Boolean,
    val title: String,
    val message: String,
    val startRaw: String = "",
    val stopRaw: String = ""
)
