package com.dradavia.coodiag.core.ecuprofile.profiles.mse9

/**
 * byteIndex may be null; bitMask defaults to null when not given.
 */
internal data class Mse9CanSignalDefinition(
    val canId: String,
    val byteIndex: Int?,
    val bitMask: String? = null,
    val nameEn: String,
    val nameDe: String,
    val confidence: String,
    val note: String
)
