package com.dradavia.coodiag.core.ecuprofile.profiles.mse9

/**
 * Candidate raw value of a drive mode CAN signal with its names and a note.
 */
internal data class Mse9DriveModeCandidateValue(
    val rawValue: Int,
    val nameEn: String,
    val nameDe: String,
    val note: String
)
