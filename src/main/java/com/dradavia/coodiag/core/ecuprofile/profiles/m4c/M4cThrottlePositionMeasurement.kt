/*
 * Carries a throttle reading's outcome; degrees defaults to null, and raw and message default to
 * empty.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.m4c

data class M4cThrottlePositionMeasurement(
    val success: Boolean,
    val degrees: Double? = null,
    val raw: String = "",
    val message: String = ""
)
