package com.dradavia.coodiag.core.ecuprofile.profiles.keihin4t

import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId
import com.dradavia.coodiag.core.ecuprofile.model.EcuSpecialValue
import com.dradavia.coodiag.core.livedata.LiveDataPid
import com.dradavia.coodiag.core.livedata.LiveDataValue
import com.dradavia.coodiag.core.logging.DiagnosticRawLogger
import com.dradavia.coodiag.core.session.DiagnosticSessionStore
import com.dradavia.coodiag.core.session.ObdRuntimeSession
import kotlinx.coroutines.delay
import java.util.Locale

/**
 * Live values, the read-only report probes and the verified DTC clear of the Keihin 4T K-line
 * path, sent through KtmKeihinKLineTransport on the route the detection found: physical D5/F5
 * for the stable OEM route, otherwise the selected functional route.
 */
object KtmKeihinLiveDataManager {
    /**
     * The detection enriched by live evidence, kept for the connection it was made on.
     */
    @Volatile
    private var promotedConnectionId: Long = Long.MIN_VALUE
    @Volatile
    private var promotedDetection: KtmKeihinDetection? = null

    private val definitionsSource = KtmKeihinDefinitions.INSTANCE

    fun currentPromotedDetection(): KtmKeihinDetection? =
        promotedDetection.takeIf { promotedConnectionId == ObdRuntimeSession.INSTANCE.connectionSessionId }

    /**
     * Keihin 4T gets the whole KRSZ list; a generic KWP2000 ECU only the cross-family safe reads.
     */
    fun definitions(): List<LiveDataPid> {
        val all = definitionsSource.krszV3LiveDataDefinitions
        return if (DiagnosticSessionStore.currentProfileMatchForActiveConnection()?.familyId == EcuFamilyId.KEIHIN_4T) {
            all
        } else {
            all.filter { it.pid.uppercase(Locale.US) in definitionsSource.crossFamilySafeReadProbes }
        }
    }

    /**
     * Probes each wire request once; a definition is supported when its wire request answered
     * positively, so one positive 2151 brings all three run-hour PIDs.
     */
    suspend fun discoverSupported(): Set<String> {
        val detection = activeDetection() ?: return emptySet()
        val probes = if (detection.familyId == EcuFamilyId.KEIHIN_4T) {
            definitionsSource.krszCapabilityProbes
        } else {
            definitionsSource.genericKwpLiveDataTestProbes.map { definitionsSource.wireRequestFor(it) }.distinct()
        }
        val responses = linkedMapOf<String, KeihinKwpResponse>()
        for (wire in probes) {
            if (ObdRuntimeSession.INSTANCE.elm327Session?.isConnected != true) break
            responses[wire] = request(detection, wire)
        }
        promote(detection, responses)
        val positive = responses.filterValues { it.positive }.keys
        return definitions()
            .filter { definitionsSource.wireRequestFor(it.pid) in positive }
            .map { it.pid.uppercase(Locale.US) }
            .toCollection(linkedSetOf())
    }

    suspend fun readSelected(selectedPids: Set<String>): List<LiveDataValue> {
        if (selectedPids.isEmpty()) return emptyList()
        val detection = activeDetection() ?: return emptyList()
        val selected = definitions().filter { it.pid.uppercase(Locale.US) in selectedPids }
        val responses = mutableMapOf<String, KeihinKwpResponse>()
        val values = mutableListOf<LiveDataValue>()
        for (definition in selected) {
            if (ObdRuntimeSession.INSTANCE.elm327Session?.isConnected != true) break
            val wire = definitionsSource.wireRequestFor(definition.pid)
            // The shared 2151 request is sent once per pass for all run-hour PIDs.
            val response = responses.getOrPut(wire) { request(detection, wire) }
            val value = decodeValue(definition, response) ?: continue
            values += LiveDataValue(
                pid = definition.pid,
                nameEn = definition.nameEn,
                nameDe = definition.nameDe,
                value = value,
                unit = definition.unit,
                rawResponse = response.raw,
                supported = true,
                timestampMs = System.currentTimeMillis()
            )
        }
        return values
    }

    /**
     * One read-only pass over the KRSZ capability and report probes, as report values. The
     * run-hour keys end in the virtual PID (…2151_H) so the report finds its load buckets.
     */
    suspend fun collectReadOnlyReportValues(detection: KtmKeihinDetection): List<EcuSpecialValue> {
        val responses = linkedMapOf<String, KeihinKwpResponse>()
        for (wire in definitionsSource.krszCapabilityProbes + definitionsSource.krszReportProbes) {
            if (ObdRuntimeSession.INSTANCE.elm327Session?.isConnected != true) break
            if (wire in responses) continue
            responses[wire] = request(detection, wire)
        }
        promote(detection, responses)

        val values = mutableListOf<EcuSpecialValue>()
        for (definition in definitionsSource.krszV3LiveDataDefinitions) {
            val wire = definitionsSource.wireRequestFor(definition.pid)
            val response = responses[wire] ?: continue
            val value = decodeValue(definition, response) ?: continue
            values += EcuSpecialValue(
                key = "keihin_live_${definition.pid.lowercase(Locale.US)}",
                nameEn = definition.nameEn,
                nameDe = definition.nameDe,
                value = value,
                unit = definition.unit,
                rawResponse = response.raw,
                source = "KWP2000 $wire",
                group = "Live data"
            )
        }
        for (wire in definitionsSource.krszReportProbes) {
            val response = responses[wire] ?: continue
            if (!response.positive) continue
            val payload = KtmKeihinKLineTransport.payloadAfter(response.raw, positivePrefix(wire)).orEmpty()
            values += EcuSpecialValue(
                key = "keihin_report_${wire.lowercase(Locale.US)}",
                nameEn = "Keihin report probe $wire",
                nameDe = "Keihin Report-Probe $wire",
                value = payload.ifBlank { "RAW" },
                unit = "",
                rawResponse = response.raw,
                source = "KWP2000 $wire",
                group = "DTC"
            )
        }
        return values
    }

    /**
     * Sends 04, then reads 03 again. True when the ECU confirmed the clear and reports no code
     * left, false when the clear was refused or codes remain, null when the re-read got no
     * positive answer.
     */
    suspend fun clearKrszDtcsAndVerify(detection: KtmKeihinDetection): Boolean? {
        val clear = request(detection, KtmKeihinDefinitions.dtcClearRequest, KtmKeihinDefinitions.dtcClearPositive)
        DiagnosticRawLogger.logAppEvent("KEIHIN_DTC_CLEAR", clear.status.name, "request=${KtmKeihinDefinitions.dtcClearRequest};nrc=${clear.negativeResponseCode.orEmpty()}")
        if (!clear.positive) return false
        // Physical requests are spaced 55 ms apart.
        delay(55L)
        val verify = request(detection, KtmKeihinDefinitions.dtcReadRequest, KtmKeihinDefinitions.dtcReadPositive)
        if (!verify.positive) {
            DiagnosticRawLogger.logAppEvent("KEIHIN_DTC_CLEAR_VERIFY", verify.status.name, "request=${KtmKeihinDefinitions.dtcReadRequest}")
            return null
        }
        val payload = KtmKeihinKLineTransport.firstValidatedKwpFrame(verify.raw)?.payloadHex
            ?: KtmKeihinKLineTransport.compactHex(verify.raw)
        val remaining = KtmKeihinMode03Parser.INSTANCE.parsePayload(payload)
        DiagnosticRawLogger.logAppEvent("KEIHIN_DTC_CLEAR_VERIFY", if (remaining.isEmpty()) "CLEARED" else "DTC_REMAINING", "remaining=${remaining.joinToString(",")}")
        return remaining.isEmpty()
    }

    private suspend fun activeDetection(): KtmKeihinDetection? =
        currentPromotedDetection()
            ?: KtmKeihinDiagnosticReader.currentCachedDetectionForReuse()
            ?: KtmKeihinDiagnosticReader.ensureDetected()

    /**
     * Requests that answered live are added to the detection's evidence; a changed detection is
     * kept for this connection and handed back to the reader's cache.
     */
    private fun promote(detection: KtmKeihinDetection, responses: Map<String, KeihinKwpResponse>) {
        val promoted = detection.copy(
            positiveRequests = detection.positiveRequests + responses.filterValues { it.positive }.keys,
            liveRequests = detection.liveRequests + responses.filterValues { it.ecuResponded }.keys
        )
        if (promoted == detection) return
        promotedConnectionId = ObdRuntimeSession.INSTANCE.connectionSessionId
        promotedDetection = promoted
        KtmKeihinDiagnosticReader.rememberLiveDetection(promoted)
    }

    /**
     * RAW decoding: the payload after the positive prefix as hex. A run-hour PID takes its own
     * bytesRequired-wide slice of the shared 2151 reply, in H, M, L order.
     */
    private fun decodeValue(definition: LiveDataPid, response: KeihinKwpResponse): String? {
        if (!response.positive) return null
        val wire = definitionsSource.wireRequestFor(definition.pid)
        val payload = KtmKeihinKLineTransport.payloadAfter(response.raw, positivePrefix(wire)) ?: return null
        val width = definition.bytesRequired * 2
        val pid = definition.pid.uppercase(Locale.US)
        if (pid in definitionsSource.runHourVirtualPids) {
            val start = definitionsSource.runHourVirtualPids.indexOf(pid) * width
            if (payload.length < start + width) return null
            return payload.substring(start, start + width)
        }
        if (payload.length < width) return null
        return payload
    }

    private suspend fun request(
        detection: KtmKeihinDetection,
        wire: String,
        expected: String = positivePrefix(wire)
    ): KeihinKwpResponse =
        if (detection.kwpTargetAddress == 0xF5 && detection.kwpSourceAddress == 0xD5) {
            KtmKeihinKLineTransport.requestPhysical(wire, expected, oemAddress)
        } else {
            KtmKeihinKLineTransport.request(wire, expected)
        }

    private val oemAddress = KeihinKwpPhysicalAddress(0xD5, 0xF5, 0xD5, "XC2_D5_F5_OEM_LIVE")

    /**
     * The service byte plus 0x40 followed by the rest of the request: "2151" gives "6151",
     * "220100" gives "620100".
     */
    private fun positivePrefix(wire: String): String {
        val service = wire.take(2).toIntOrNull(16) ?: return wire
        return "%02X".format(Locale.US, service + 0x40) + wire.drop(2)
    }
}
