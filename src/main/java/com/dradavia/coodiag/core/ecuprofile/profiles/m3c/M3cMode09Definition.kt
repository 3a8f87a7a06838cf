package com.dradavia.coodiag.core.ecuprofile.profiles.m3c

/** Mode 09 / 0x09 information request, kept separate from local identifiers. */
data class M3cMode09Definition(
    val infoType: String,
    val nameEn: String,
    val nameDe: String,
    val payload: String = "",
    val report: Boolean = true
) {
    /**
     * Concatenated as-is, no padding or check: infoType "02" gives "0902".
     */
    val request: String get() = "09$infoType"
}
