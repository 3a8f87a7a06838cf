package com.dradavia.coodiag.core.dtc

import java.util.Locale

/**
 * One line for a UDS DTC record of three DTC bytes and a status byte, e.g. 21 38 00 status 09 gives
 * "P2138 - <name from [definitions]> (UDS DTC 213800, status 0x09)". A code that [definitions] does
 * not hold is shown without a name.
 */
fun formatUdsDtc(high: Int, mid: Int, low: Int, status: Int, definitions: List<DtcDefinition>): String {
    val udsDtc = hex2(high) + hex2(mid) + hex2(low)
    val code = sae16ToDtc(high, mid)
    val name = definitions
        .firstOrNull { it.code.trim().uppercase(Locale.US) == code }
        ?.nameEn
        ?.takeIf { it.isNotBlank() }
    return buildString {
        append(code)
        if (name != null) append(" - ").append(name)
        append(" (UDS DTC ").append(udsDtc).append(", status 0x").append(hex2(status)).append(')')
    }
}

/**
 * The top two bits of the high byte choose P/C/B/U, the next two bits give the first digit,
 * and the remaining nibbles follow: 0x21 0x38 gives P2138 and 0xC1 0x22 gives U0122.
 */
private fun sae16ToDtc(high: Int, low: Int): String {
    val system = when ((high and 0xC0) shr 6) {
        0 -> 'P'
        1 -> 'C'
        2 -> 'B'
        else -> 'U'
    }
    return "$system${(high and 0x30) shr 4}${hexNibble(high)}${hexNibble(low shr 4)}${hexNibble(low)}"
}

private fun hexNibble(value: Int): Char = "0123456789ABCDEF"[value and 0x0F]

private fun hex2(value: Int): String = (value and 0xFF).toString(16).padStart(2, '0').uppercase(Locale.US)
