package com.dradavia.coodiag.core.ecuprofile.profiles.m4c

import com.dradavia.coodiag.core.elm327.Elm327Session
import com.dradavia.coodiag.core.elm327.hexBytes
import com.dradavia.coodiag.core.elm327.restoreObdHeader
import com.dradavia.coodiag.core.elm327.send
import com.dradavia.coodiag.core.livedata.GenericLiveDataManager
import com.dradavia.coodiag.core.livedata.LiveDataChartSample
import com.dradavia.coodiag.core.livedata.LiveDataPid
import com.dradavia.coodiag.core.livedata.LiveDataValue
import com.dradavia.coodiag.core.session.ObdRuntimeSession
import java.util.Locale

/**
 * Reads the M4C live values by ReadDataByIdentifier (22 xxxx) on the physical 7E0 header and
 * decodes them with M4cValueDecoder. The functional 7DF header is restored after every pass.
 */
object M4cLiveDataManager {

    /**
     * Asks each DID of M4cDefinitions.liveDataDefinitions once; a DID counts as supported when
     * the ECU answers 62 with the DID echoed.
     */
    suspend fun discoverSupportedDids(): Set<String> {
        val session = ObdRuntimeSession.INSTANCE.elm327Session ?: return emptySet()
        if (!session.isConnected) return emptySet()
        val supported = linkedSetOf<String>()
        try {
            send(session, "ATSH7E0", "Set physical request header 7E0", 2_500L)
            for (definition in M4cDefinitions.liveDataDefinitions) {
                if (!session.isConnected) break
                val did = definition.pid.uppercase(Locale.US)
                val raw = send(session, "22$did", "M4C DID $did support probe", 2_000L)
                if (payloadFor(raw, did) != null) supported += did
            }
        } catch (_: Exception) {
            // A failed probe pass keeps what was found so far.
        } finally {
            restoreObdHeader(session)
        }
        return supported
    }

    /**
     * DIDs (four hex characters) are read here; standard two-character PIDs in the same selection
     * are handed back to the generic mode 01 reader.
     */
    suspend fun readSelectedLiveData(selectedPids: Set<String>): List<LiveDataValue> {
        val session = ObdRuntimeSession.INSTANCE.elm327Session ?: return emptyList()
        if (!session.isConnected || selectedPids.isEmpty()) return emptyList()

        val values = mutableListOf<LiveDataValue>()
        val standardPids = selectedPids.filter { it.length <= 2 }.toSet()
        if (standardPids.isNotEmpty()) {
            values += GenericLiveDataManager().readSelectedLiveData(standardPids, true)
        }

        val definitions = M4cDefinitions.liveDataDefinitions
            .filter { it.pid.uppercase(Locale.US) in selectedPids }
        if (definitions.isEmpty()) return values

        try {
            send(session, "ATSH7E0", "Set physical request header 7E0", 2_500L)
            for (definition in definitions) {
                if (!session.isConnected) break
                val startedAtMillis = System.currentTimeMillis()
                val did = definition.pid.uppercase(Locale.US)
                val raw = send(session, "22$did", definition.nameDe.ifBlank { definition.nameEn }, 1_800L)
                // Placed in the middle of the request/response round trip, as the generic reader does.
                val measuredAtMillis = startedAtMillis + (System.currentTimeMillis() - startedAtMillis).coerceAtLeast(0L) / 2L
                decode(definition, raw, measuredAtMillis)?.let { values += it }
            }
        } catch (_: Exception) {
            // Values read before the failure are still returned.
        } finally {
            restoreObdHeader(session)
        }
        return values
    }

    /**
     * A reply shorter than bytesRequired, or one that decodes to nothing, gives no value. The
     * decoder appends the unit itself, so it is cut off again when it matches the definition's.
     */
    private fun decode(definition: LiveDataPid, raw: String, measuredAtMillis: Long): LiveDataValue? {
        val did = definition.pid.uppercase(Locale.US)
        val payload = payloadFor(raw, did) ?: return null
        if (payload.size < definition.bytesRequired) return null
        val decoded = M4cValueDecoder.decodeCurrentData(did, payload.map { it.toByte() }.toByteArray())
        if (decoded.isBlank()) return null
        val value = if (definition.unit.isNotBlank()) decoded.trim().removeSuffix(definition.unit).trim() else decoded.trim()
        val numeric = value.toDoubleOrNull()
        return LiveDataValue(
            pid = definition.pid,
            nameEn = definition.nameEn,
            nameDe = definition.nameDe,
            value = value,
            unit = definition.unit,
            rawResponse = raw,
            supported = true,
            timestampMs = measuredAtMillis,
            chartSamples = if (numeric == null) emptyList() else listOf(
                LiveDataChartSample(
                    timestampMs = measuredAtMillis,
                    pid = did,
                    nameDe = definition.nameDe,
                    nameEn = definition.nameEn,
                    value = numeric,
                    unit = definition.unit
                )
            )
        )
    }

    /**
     * The data bytes after 62 and the echoed DID, or null when no positive reply is present.
     */
    private fun payloadFor(raw: String, did: String): List<Int>? {
        val bytes = hexBytes(raw)
        val hi = did.substring(0, 2).toIntOrNull(16) ?: return null
        val lo = did.substring(2, 4).toIntOrNull(16) ?: return null
        for (index in 0..(bytes.size - 3)) {
            if (bytes[index] == 0x62 && bytes[index + 1] == hi && bytes[index + 2] == lo) return bytes.drop(index + 3)
        }
        return null
    }
}
