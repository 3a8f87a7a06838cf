package com.dradavia.coodiag.core.ecuprofile.profiles.m3c

/** M3C routine request candidate. By default it requires confirmation and may not run automatically. */
data class M3cKwpRoutineDefinition(
    val request: String,
    val positiveResponse: String,
    val key: String,
    val nameEn: String,
    val nameDe: String,
    val safety: String,
    val level: String = "L2_EXTENDED_TEST",
    val confirmationRequired: Boolean = true,
    val autoRunAllowed: Boolean = false
)
