/*
 * Describes a live PID command with its validation status, group, and English and German notes.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.mse6

data class Mse6LivePidInfo(
    val command: String,
    val status: Mse6PidValidationStatus,
    val group: String,
    val noteEn: String,
    val noteDe: String
)
