/*
 * Describes one KWP I/O control test with start and stop commands, defaulting to required
 * confirmation, no auto-run and the L2_EXTENDED_TEST level.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.m3c

data class M3cKwpIoControlDefinition(
    val ioLocalId: Int,
    val key: String,
    val nameEn: String,
    val nameDe: String,
    val startCommand: String,
    val stopCommand: String,
    val safety: String,
    val level: String = "L2_EXTENDED_TEST",
    val confirmationRequired: Boolean = true,
    val autoRunAllowed: Boolean = false,
)
