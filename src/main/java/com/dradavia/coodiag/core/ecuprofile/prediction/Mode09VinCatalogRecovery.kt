package com.dradavia.coodiag.core.ecuprofile.prediction

import android.content.Context
import java.util.Locale

/**
 * Extracts the VIN from an OBD mode 09 response (`49 02`). When up to two characters are not
 * valid VIN characters, they are filled in from the VIN catalog if exactly one record matches.
 */
object Mode09VinCatalogRecovery {
    private val vinPattern = Regex("^[A-HJ-NPR-Z0-9]{17}$")
    private const val MAX_UNKNOWN_POSITIONS = 2
    private const val VIN_ALPHABET = "ABCDEFGHJKLMNPRSTUVWXYZ0123456789"

    data class Resolution(
        val vin: String,
        val recoveredFromCatalog: Boolean,
        val rawPayloadHex: String,
        val catalogRecord: VehicleEcuTrainingRecord? = null,
    )

    fun resolve(context: Context?, mode09Output: String): Resolution? {
        val payload = extractVinPayload(mode09Output) ?: return null
        payloadToDirectVin(payload)?.let { direct ->
            return Resolution(
                vin = direct,
                recoveredFromCatalog = false,
                rawPayloadHex = payload.toHexString(),
            )
        }
        val appContext: Context = context?.applicationContext ?: return null
        return resolvePayloadAgainstSnapshot(payload, VehicleEcuPredictionCatalog.INSTANCE.snapshot(appContext))
    }

    /** Tries every VIN character at the unreadable positions and keeps the result only if exactly one catalog record matches. */
    @Suppress("ReturnCount", "LoopWithTooManyJumpStatements")
    internal fun resolvePayloadAgainstSnapshot(
        payload: List<Int>,
        snapshot: VehicleEcuCatalogSnapshot,
    ): Resolution? {
        if (payload.size != 17) return null
        val chars = CharArray(payload.size)
        val unknownPositions = mutableListOf<Int>()
        payload.forEachIndexed { index, value ->
            val c = (value and 0xFF).toChar().uppercaseChar()
            if (c in VIN_ALPHABET) {
                chars[index] = c
            } else {
                chars[index] = 0.toChar()
                unknownPositions.add(index)
            }
        }
        if (unknownPositions.size > MAX_UNKNOWN_POSITIONS) return null
        if (unknownPositions.isEmpty()) return null

        val matches = mutableMapOf<String, VehicleEcuTrainingRecord>()
        fun tryAssign(index: Int, chars: CharArray) {
            if (matches.size > 1) return
            if (index == unknownPositions.size) {
                val candidate = chars.concatToString()
                if (!candidate.matches(vinPattern)) return
                val hash = VehicleEcuPredictionCatalog.INSTANCE.vinSha256(candidate)
                val record = snapshot.byVinHash[hash] ?: return
                if (record.vinPrefix.isBlank() || candidate.startsWith(record.vinPrefix, ignoreCase = true)) {
                    matches[candidate] = record
                }
                return
            }
            val position = unknownPositions[index]
            for (c in VIN_ALPHABET) {
                chars[position] = c
                tryAssign(index + 1, chars)
            }
            chars[position] = 0.toChar()
        }
        tryAssign(0, chars)
        val match = matches.entries.singleOrNull() ?: return null
        return Resolution(
            vin = match.key,
            recoveredFromCatalog = true,
            rawPayloadHex = payload.toHexString(),
            catalogRecord = match.value,
        )
    }

    @Suppress("ReturnCount", "LoopWithTooManyJumpStatements")
    internal fun extractVinPayload(output: String): List<Int>? {
        if (output.isBlank()) return null
        val bytes = Regex("(?i)[0-9A-F]{2}")
            .findAll(output)
            .map { it.value.toInt(16) }
            .toList()
        if (bytes.size < 3 + 17) return null
        for (i in 0..bytes.size - 3) {
            if (bytes[i] != 0x49 || bytes[i + 1] != 0x02) continue
            val start = i + 3
            if (bytes.size < start + 17) continue
            return bytes.subList(start, start + 17)
        }
        return null
    }

    private fun payloadToDirectVin(payload: List<Int>): String? {
        if (payload.size != 17) return null
        val vin = payload.map { (it and 0xFF).toChar().uppercaseChar() }.joinToString("").uppercase(Locale.US)
        return vin.takeIf { it.matches(vinPattern) }
    }

    private fun List<Int>.toHexString(): String =
        joinToString(" ") { String.format(Locale.US, "%02X", it and 0xFF) }
}
