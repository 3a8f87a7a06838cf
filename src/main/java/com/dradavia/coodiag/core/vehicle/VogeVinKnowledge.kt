/*
 * Maps known VIN prefixes to VOGE model names, where find trims and uppercases a VIN and returns
 * the first matching prefix entry, or null.
 */
package com.dradavia.coodiag.core.vehicle

import java.util.Locale

object VogeVinKnowledge {
    data class Match(
        val vinPrefix: String,
        val model: String,
    )

    private val knownPrefixes = listOf(
        Match("LLCVPX1A", "VOGE DS900X"),
        Match("LLCVPR1T", "VOGE DS525X"),
        Match("LLCVPS1D", "VOGE 625 DSX"),
        Match("LLCVPW20", "VOGE DS800X Rally"),
        Match("LLCVT19A", "VOGE SR1ADV"),
        Match("LLCLGN1G", "VOGE Rally 300"),
        Match("LLCVPS1B", "VOGE 625R"),
    )

    fun find(vin: String): Match? {
        val normalized = vin.trim().uppercase(Locale.US)
        /**
         * All prefixes are distinct and eight characters long, so at most one can match and list
         * order never changes the result.
         */
        return knownPrefixes.firstOrNull { normalized.startsWith(it.vinPrefix) }
    }
}
