package com.dradavia.coodiag.core.ecuprofile.profiles.m3c

/**
 * M3C local identifier definition.
 *
 * OBD PIDs and Mode 09 information IDs are described by separate classes.
 */
data class M3cLocalIdentifier(
    val lid: Int,
    val key: String,
    val symbol: String,
    val nameEn: String,
    val nameDe: String,
    val unit: String = "",
    val group: String = "M3C",
    val decodeType: M3cDecodeType = M3cDecodeType.HEX,
    val report: Boolean = true,
    val mandatoryForReport: Boolean = false
)
