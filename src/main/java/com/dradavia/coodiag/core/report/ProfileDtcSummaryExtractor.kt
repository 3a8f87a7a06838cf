/*
 * Turns ECU special values from UDS DTC groups into a list of active, profile-specific DTC
 * summaries, one per code. activeProfileDtcs picks the matching values and splits their text into
 * code, description and status blocks with parseDtcBlocks. It drops codes in the standard set and
 * statuses without an active marker, then keeps the first summary per uppercase code, in input
 * order.
 */
package com.dradavia.coodiag.core.report

import com.dradavia.coodiag.core.ecuprofile.model.EcuSpecialValue
import java.util.Locale

object ProfileDtcSummaryExtractor {
    data class ProfileDtcSummary(
        val status: String,
        val code: String,
        val description: String
    )

    private data class ParsedDtcBlock(
        val code: String,
        val description: String,
        val statusDecoded: String
    )

    fun activeProfileDtcs(
        specialValues: List<EcuSpecialValue>,
        standardDtcCodes: Set<String> = emptySet()
    ): List<ProfileDtcSummary> {
        /**
         * Standard codes are uppercased because parsed codes are already uppercase, so a set entry
         * "p0301" still excludes a block with code "P0301".
         */
        val standardCodes = standardDtcCodes
            .map { it.uppercase(Locale.ROOT) }
            .toSet()
        /**
         * The map keeps insertion order, and putIfAbsent keeps only the first block for a repeated
         * code, so later descriptions for that code are dropped.
         */
        val result = linkedMapOf<String, ProfileDtcSummary>()

        specialValues
            .filter { isUdsDtc(it) }
            .flatMap { parseDtcBlocks(it.value) }
            .filter { block ->
                val upper = block.code.uppercase(Locale.ROOT)
                upper !in standardCodes && isActiveProfileDtc(block.statusDecoded)
            }
            .forEach { block ->
                result.putIfAbsent(
                    block.code.uppercase(Locale.ROOT),
                    ProfileDtcSummary(
                        status = "PROFILE UDS",
                        code = block.code,
                        description = block.description.ifBlank { "Profile-specific active DTC" }
                    )
                )
            }

        return result.values.toList()
    }

    // ── Hilfsfunktionen ───────────────────────────────────────────────────────

    private fun isUdsDtc(value: EcuSpecialValue): Boolean =
        value.group.contains("UDS DTC", ignoreCase = true)

    /**
     * A status counts as active if it contains any one of four markers, ignoring case. A blank
     * status is never active.
     */
    private fun isActiveProfileDtc(statusDecoded: String): Boolean {
        val lower = statusDecoded.lowercase(Locale.ROOT)
        return lower.isNotBlank() &&
            (lower.contains("warning indicator") ||
                lower.contains("test failed") ||
                lower.contains("pending dtc") ||
                lower.contains("confirmed dtc"))
    }

    /**
     * Each "Code:" line starts a new block, and later Description or Status decoded lines fill it
     * in. Other lines are ignored, and a repeated field overwrites the earlier one.
     */
    private fun parseDtcBlocks(text: String): List<ParsedDtcBlock> {
        val lines = text.lines().map { it.trim() }
        val blocks = mutableListOf<ParsedDtcBlock>()
        var code = ""
        var description = ""
        var statusDecoded = ""

        // A block is kept only if it has a code, so fields read before the first Code line are
        // thrown away.
        fun flush() {
            if (code.isNotBlank()) {
                blocks += ParsedDtcBlock(code, description, statusDecoded)
            }
            code = ""
            description = ""
            statusDecoded = ""
        }

        lines.forEach { line ->
            when {
                line.startsWith("Code:", ignoreCase = true) -> {
                    flush()
                    code = line.substringAfter(':').trim().uppercase(Locale.ROOT)
                }
                line.startsWith("Description:", ignoreCase = true) ->
                    description = line.substringAfter(':').trim()
                line.startsWith("Status decoded:", ignoreCase = true) ->
                    statusDecoded = line.substringAfter(':').trim()
            }
        }
        // This final flush emits the last block, since no later Code line closes it.
        flush()
        return blocks
    }
}
