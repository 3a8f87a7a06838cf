/*
 * Holds one KWP frame's header bytes, payload, checksum and raw hex.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.keihin4t

data class ValidatedKwpFrame(
    val formatByte: Int,
    val targetAddress: Int,
    val sourceAddress: Int,
    val payloadHex: String,
    val checksum: Int,
    val rawHex: String,
)
