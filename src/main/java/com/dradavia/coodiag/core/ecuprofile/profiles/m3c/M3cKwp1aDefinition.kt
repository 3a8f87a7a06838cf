/*
 * Describes one KWP 1A identification entry and derives its request string from the numeric id.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.m3c

data class M3cKwp1aDefinition(
    val id: Int,
    val key: String,
    val nameEn: String,
    val nameDe: String,
    val payload: String = "ASCII/HEX",
    val report: Boolean = true,
) {
    /**
     * Id 10 gives "1A0A": the id is written in hex, zero-padded to two digits and uppercased.
     */
    val request: String
        get() = "1A${id.toString(16).padStart(2, '0').uppercase()}"
}
