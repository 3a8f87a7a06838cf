/*
 * Works out which K-Line KWP2000 ECU family answers on the current connection and reads its
 * identity and fault data into a result that also becomes the session's active profile.
 * ensureDetected tries each init mode in turn. It sends a 1A01 probe, then M4C identity reads,
 * further identification requests and a few data and DTC requests, and sorts the answers into
 * EcuFamilyId.M4C, KEIHIN_4T or KWP2000_KLINE. If the first probe gets no answer it falls back
 * once to a separate D5/F5 physical-address route. Each success is cached together with the
 * connection session id. detectAndRead dispatches on the family to one reader, and every reader
 * ends in finalizeResult, which publishes the profile and values to the session store.
 * clearAndVerify reuses the cached detection and only proceeds when its identity and addressing
 * pass isClearAllowed.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.keihin4t

import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId
import com.dradavia.coodiag.core.ecuprofile.EcuIdentificationData
import com.dradavia.coodiag.core.ecuprofile.EcuProfileMatchResult
import com.dradavia.coodiag.core.ecuprofile.EcuProfileRuntime
import com.dradavia.coodiag.core.ecuprofile.EcuVariantId
import com.dradavia.coodiag.core.ecuprofile.model.EcuSpecialValue
import com.dradavia.coodiag.core.logging.DiagnosticRawLogger
import com.dradavia.coodiag.core.obd.DtcMode
import com.dradavia.coodiag.core.obd.DtcParser
import com.dradavia.coodiag.core.obd.ObdVehicleInfo
import com.dradavia.coodiag.core.session.DiagnosticSessionStore
import com.dradavia.coodiag.core.session.ObdRuntimeSession
import kotlinx.coroutines.delay
import java.util.Locale

/**
 * Shared state is the pair of volatile fields below. A detection is only reused while the stored
 * connection id still equals the runtime session's current id.
 */
object KtmKeihinDiagnosticReader {
    /**
     * Session id of the last detection run. It is also written when a run finds nothing, and in
     * that case cachedDetection is set to null.
     */
    @Volatile
    private var cachedConnectionId: Long = -1L
    @Volatile
    private var cachedDetection: KtmKeihinDetection? = null

    /**
     * Returns null when nothing was detected or the family has no reader here. deepLiveCollection
     * only affects the KEIHIN_4T reader.
     */
    suspend fun detectAndRead(log: MutableList<String>, deepLiveCollection: Boolean = false): KtmKeihinReadResult? {
        val detection = ensureDetected(log) ?: return null
        return when (detection.familyId) {
            EcuFamilyId.KEIHIN_4T -> readKeihin(detection, deepLiveCollection)
            EcuFamilyId.M4C -> readM4cKline(detection, log)
            EcuFamilyId.KWP2000_KLINE -> readGenericKwp(detection, log)
            else -> null
        }
    }

    /**
     * The cache is reused only if the session id matches and the cached init mode can still be
     * selected on the transport. Otherwise the full discovery runs again. The default log list is
     * simply discarded by the caller.
     */
    suspend fun ensureDetected(log: MutableList<String> = mutableListOf()): KtmKeihinDetection? {
        val connectionId = ObdRuntimeSession.INSTANCE.connectionSessionId
        cachedDetection?.let { cached ->
            if (cachedConnectionId == connectionId && KtmKeihinKLineTransport.select(cached.mode)) {
                return cached
            }
        }
        log += "KTM/offroad K-Line discovery adapter: ${KtmKeihinKLineTransport.adapterSnapshot()}"
        // Service 22 reads whose expected positive reply is the service plus 0x40 (62).
        // linkedMapOf keeps this order, which matters because the loop below can stop part-way
        // through.
        val m4cRequests = linkedMapOf(
            "22F110" to "62F110",
            "22F111" to "62F111",
            "22F190" to "62F190"
        )
        // Identification records. When the 1A01 probe itself is not positive, any two of these
        // being positive count as an identity match.
        val keihinRequests = setOf("1A07", "1A08", "1A34", "1A62")
        // Data reads that count as the data signature needed for a KEIHIN_4T classification.
        val strongDataRequests = setOf("2151", "220029", "220100")
        // The stable D5/F5 OEM route is tried at most once per detection run.
        var probedKrszStableOemRoute = false
        // Modes are tried in enum declaration order. The first mode that classifies the ECU
        // returns from the function, and return@forEach moves on to the next mode.
        KeihinKwpInitMode.entries.forEach { mode ->
            if (!KtmKeihinKLineTransport.select(mode)) return@forEach
            val responses = linkedMapOf<String, KeihinKwpResponse>()
            // The first probe uses a 5 500 ms timeout, longer than the 3 000 ms per request used
            // in the D5/F5 route.
            val probe = KtmKeihinKLineTransport.request("1A01", "5A01", 5_500L)
            responses["1A01"] = probe
            // Without any ECU-level reply to the probe, nothing else is sent in this mode.
            if (!probe.ecuResponded) {
                log += "${mode.name}: no ECU-level KWP response on first probe; status=${probe.status.name}"
                // The D5/F5 route is taken only from FAST_TRY. A non-null result ends discovery at
                // once; null lets the loop continue with the next mode.
                if (mode == KeihinKwpInitMode.FAST_TRY && !probedKrszStableOemRoute) {
                    probedKrszStableOemRoute = true
                    val oemDetection = detectStableKrszOemF5(connectionId, log)
                    if (oemDetection != null) return oemDetection
                }
                return@forEach
            }
            val confirmed = buildString {
                append("${mode.name}: live KWP2000 ECU response confirmed")
                probe.validatedFrame?.let { frame ->
                    append(" target=0x").append("%02X".format(frame.targetAddress))
                    append(" source=0x").append("%02X".format(frame.sourceAddress))
                    append(" payload=").append(frame.payloadHex)
                }
            }
            log += confirmed

            // Stop probing M4C identities as soon as the ECU rejects the service.
            for ((request, expected) in m4cRequests) {
                val response = KtmKeihinKLineTransport.request(request, expected)
                responses[request] = response
                // Only SERVICE_NOT_SUPPORTED stops the loop. Timeouts or other negative replies
                // still let the next identifier be tried.
                if (response.status == KeihinKwpResponseStatus.SERVICE_NOT_SUPPORTED) break
            }
            // A single positive 22F1xx reply is enough to classify the ECU as M4C. This check runs
            // before any KEIHIN_4T check, even when 1A01 was positive.
            val m4cHits = m4cRequests.keys.filter { expected -> responses[expected]?.positive == true }.toSet()
            if (m4cHits.isNotEmpty()) {
                // Only the positive replies are kept. They become identityRaw and are later shown
                // by readM4cKline.
                val rawResponses = m4cHits.associateWith { request -> responses[request]?.raw.orEmpty() }
                return cacheAndReturn(
                    connectionId,
                    detectionFromResponses(mode, EcuFamilyId.M4C, EcuVariantId.M4C_VITESCO_FASTWAKEUP_KLINE, responses, m4cHits, rawResponses),
                    "M4C_KLINE_DETECTED"
                )
            }

            // If 1A01 answered SERVICE_NOT_SUPPORTED, the remaining 1A identification requests are
            // skipped. 1A01 is filtered out because its reply is already stored.
            if (probe.status != KeihinKwpResponseStatus.SERVICE_NOT_SUPPORTED) {
                KtmKeihinDefinitions.INSTANCE.identificationRequests
                    .filterKeys { it != "1A01" }
                    .forEach { (request, expected) ->
                        responses[request] = KtmKeihinKLineTransport.request(request, expected)
                    }
            }
            // Sent in every mode that got an ECU reply, whatever the earlier results were.
            responses["2151"] = KtmKeihinKLineTransport.request("2151", "6151")
            // Any 22 request rejected as unsupported, including the M4C 22F1xx reads, suppresses
            // both 22 data probes. Example: 22F110 returns SERVICE_NOT_SUPPORTED, the M4C loop
            // breaks, and neither 220029 nor 220100 is sent.
            val anyService22UnsupportedBeforeProbe = responses.values.any { it.request.startsWith("22") && it.status == KeihinKwpResponseStatus.SERVICE_NOT_SUPPORTED }
            if (!anyService22UnsupportedBeforeProbe) {
                responses["220029"] = KtmKeihinKLineTransport.request("220029", "620029")
                // 220100 is sent only if 220029 was not rejected as unsupported.
                if (responses["220029"]?.status != KeihinKwpResponseStatus.SERVICE_NOT_SUPPORTED) {
                    responses["220100"] = KtmKeihinKLineTransport.request("220100", "620100")
                }
            }
            // Mode 03 stored-DTC read, always sent. Its reply feeds the field-profile check below.
            responses["03"] = KtmKeihinKLineTransport.request("03", "43")

            // positive and responsesFromEcu are separate sets. A negative reply still counts as a
            // live ECU response.
            val positive = responses.filterValues { it.positive }.keys
            val responsesFromEcu = responses.filterValues { it.ecuResponded }
            val rawFromEcu = responsesFromEcu.mapValues { it.value.raw }
            // A positive probe alone satisfies both conditions. Example: probe negative, 1A07 and
            // 1A08 positive and 2151 positive gives KEIHIN_4T. The same replies without any
            // positive strong data request do not.
            val hasKeihinIdentification = probe.positive || positive.count { it in keihinRequests } >= 2
            val hasKeihinDataSignature = positive.any { it in strongDataRequests } || probe.positive
            if (hasKeihinIdentification && hasKeihinDataSignature) {
                // Empty string rather than null when no 17-character VIN is found.
                val vin = extractVin(responses["1A01"]?.raw.orEmpty())
                val vehicleName = KtmKeihinKLineTransport.asciiAfter(responses["1A07"]?.raw.orEmpty(), "5A07")
                val modelName = KtmKeihinKLineTransport.asciiAfter(responses["1A08"]?.raw.orEmpty(), "5A08")
                val diagnosticToolId = KtmKeihinKLineTransport.asciiAfter(responses["1A34"]?.raw.orEmpty(), "5A34")
                val ustRevision = KtmKeihinKLineTransport.asciiAfter(responses["1A62"]?.raw.orEmpty(), "5A62")
                // The variant is derived from the identity texts plus all raw responses.
                val identitySummary = listOf(
                    vehicleName,
                    modelName,
                    diagnosticToolId,
                    ustRevision,
                    responses.values.joinToString(" ") { it.raw }
                ).joinToString(" ").uppercase(Locale.US)
                // Branch order decides ties. A summary containing KRSZ together with both V2 and
                // V3 maps to KRSZ_V2. KENZ2 wins over every KRSZ match.
                val variantId = when {
                    identitySummary.contains("KENZ2") -> EcuVariantId.KEIHIN_4T_KENZ2
                    identitySummary.contains("KRSZ") && identitySummary.contains("V2") -> EcuVariantId.KEIHIN_4T_KRSZ_V2
                    identitySummary.contains("KRSZ") && identitySummary.contains("V3") -> EcuVariantId.KEIHIN_4T_KRSZ_V3
                    identitySummary.contains("KRSZ") && identitySummary.contains("V4") -> EcuVariantId.KEIHIN_4T_KRSZ_V4
                    else -> EcuVariantId.KEIHIN_4T_GENERIC
                }
                // For this path the KWP addresses come only from the first probe's validated
                // frame.
                val frame = probe.validatedFrame
                val detection = KtmKeihinDetection(
                    mode = mode,
                    familyId = EcuFamilyId.KEIHIN_4T,
                    variantId = variantId,
                    vin = vin,
                    vehicleName = vehicleName,
                    modelName = modelName,
                    diagnosticToolId = diagnosticToolId,
                    ustRevision = ustRevision,
                    positiveRequests = positive,
                    liveRequests = responsesFromEcu.keys,
                    kwpTargetAddress = frame?.targetAddress,
                    kwpSourceAddress = frame?.sourceAddress
                )
                return cacheAndReturn(connectionId, detection, "KEIHIN_KLINE_DETECTED")
            }

            // Field profile: the probe came back with target 0xF1 and source 0xD5 and mode 03 was
            // positive, but the identity and data rules above failed. The result is a generic
            // KEIHIN_4T detection.
            val probeFrame = probe.validatedFrame
            if (probeFrame != null && probeFrame.targetAddress == 0xF1 && probeFrame.sourceAddress == 0xD5 && responses["03"]?.positive == true && m4cHits.isEmpty()) {
                return cacheAndReturn(
                    connectionId,
                    detectionFromResponses(mode, EcuFamilyId.KEIHIN_4T, EcuVariantId.KEIHIN_4T_GENERIC, responses, positive, rawFromEcu),
                    "KEIHIN_KLINE_FIELD_PROFILE_DETECTED"
                )
            }
            // Last fallback inside a mode, used when the ECU answered consistently but matched no
            // family.
            if (isConsistentGenericKwp(responses)) {
                return cacheAndReturn(
                    connectionId,
                    detectionFromResponses(mode, EcuFamilyId.KWP2000_KLINE, EcuVariantId.KWP2000_KLINE_GENERIC, responses, positive, rawFromEcu),
                    "KWP2000_KLINE_DETECTED"
                )
            }
        }
        // A failed run caches null under the current id. currentCachedDetectionForReuse then
        // returns null, and the next ensureDetected call runs discovery again.
        cachedConnectionId = connectionId
        cachedDetection = null
        KtmKeihinKLineTransport.restoreCanDefault()
        DiagnosticRawLogger.logAppEvent("KWP2000_KLINE_NOT_DETECTED", "No positive or checksum-valid KWP2000 ECU response")
        return null
    }

    /**
     * Every successful path stores its detection through this method, so cache and event log stay
     * together.
     */
    private fun cacheAndReturn(
        connectionId: Long,
        detection: KtmKeihinDetection,
        cacheEvent: String
    ): KtmKeihinDetection {
        cachedConnectionId = connectionId
        cachedDetection = detection
        DiagnosticRawLogger.logAppEvent(cacheEvent, detection.variantId.displayName, "family=${detection.familyId.stableId};mode=${detection.mode.name};positive=${detection.positiveRequests.joinToString(",")};live=${detection.liveRequests.joinToString(",")};target=${detection.kwpTargetAddress.hexAddr()};source=${detection.kwpSourceAddress.hexAddr()}")
        return detection
    }

    /**
     * Produces exactly two values with fixed keys. readKeihin relies on these keys when it swaps
     * in a promoted detection.
     */
    private fun communicationValues(detection: KtmKeihinDetection): List<EcuSpecialValue> {
        val transport = EcuSpecialValue(
            "kwp2000_transport",
            "KWP2000 K-Line communication",
            "KWP2000 K-Line Kommunikation",
            "${detection.mode.name} / target ${detection.kwpTargetAddress.hexAddr()} / source ${detection.kwpSourceAddress.hexAddr()}",
            dataSource = detection.mode.elmCommand,
            moduleName = "Identification"
        )
        val familyStatus = when (detection.familyId) {
            EcuFamilyId.M4C -> "M4C FastWakeUp identity confirmed"
            EcuFamilyId.KEIHIN_4T -> "Keihin identity/data path confirmed"
            EcuFamilyId.KWP2000_KLINE -> "KWP2000 confirmed; exact M4C/Keihin family not yet identified"
            else -> detection.familyId.displayName
        }
        return listOf(
            transport,
            EcuSpecialValue(
                "kwp2000_family_status",
                "ECU family status",
                "ECU-Familienstatus",
                familyStatus,
                dataSource = "QDT live detection",
                moduleName = "Identification"
            )
        )
    }

    /**
     * Addresses come from the first validated frame in map iteration order. With the
     * insertion-ordered maps used here, that is usually the 1A01 probe. VIN and name fields are
     * left unset.
     */
    private fun detectionFromResponses(
        mode: KeihinKwpInitMode,
        familyId: EcuFamilyId,
        variantId: EcuVariantId,
        responses: Map<String, KeihinKwpResponse>,
        positiveRequests: Set<String>,
        rawResponses: Map<String, String> = emptyMap()
    ): KtmKeihinDetection {
        // Null addresses when no response carried a validated frame. hexAddr then renders them as
        // n/a.
        val frame = responses.values.mapNotNull { it.validatedFrame }.firstOrNull()
        val liveRequests = responses.filterValues { it.ecuResponded }.keys
        return KtmKeihinDetection(
            mode = mode,
            familyId = familyId,
            variantId = variantId,
            positiveRequests = positiveRequests,
            liveRequests = liveRequests,
            kwpTargetAddress = frame?.targetAddress,
            kwpSourceAddress = frame?.sourceAddress,
            identityRaw = rawResponses
        )
    }

    /**
     * Physical-address route to 0xD5/0xF5, used when the generic probe got no ECU reply. Every
     * failure restores the transport default and returns null so the caller's mode loop can
     * continue.
     */
    private suspend fun detectStableKrszOemF5(connectionId: Long, log: MutableList<String>): KtmKeihinDetection? {
        val mode = KeihinKwpInitMode.FAST_TRY
        val address = KeihinKwpPhysicalAddress(0xD5, 0xF5, 0xD5, "XC2_D5_F5_OEM_DETECT")
        DiagnosticRawLogger.logAppEvent("KEIHIN_KLINE_OEM_F5_DETECT", "START", "reason=generic_f1_no_ecu_response;transition=82_atpc_quiet12s;address=${address.label}")
        // The transport is prepared with a 12 000 ms quiet period before the mode is selected.
        KtmKeihinKLineTransport.prepareKrszExclusiveTransition(12_000L)
        if (!KtmKeihinKLineTransport.select(mode, false)) {
            DiagnosticRawLogger.logAppEvent("KEIHIN_KLINE_OEM_F5_DETECT", "PROTOCOL_SETUP_FAILED", "mode=${mode.name};address=${address.label}")
            return null
        }
        // A start-communication request must be answered before any identification request is
        // sent. Its frame later supplies the detection's addresses.
        val start = KtmKeihinKLineTransport.startCommunicationPhysical(address, false)
        if (!start.ecuResponded) {
            DiagnosticRawLogger.logAppEvent("KEIHIN_KLINE_OEM_F5_DETECT", "NO_C1", "status=${start.status.name};nrc=${start.negativeResponseCode.orEmpty()};address=${address.label}")
            KtmKeihinKLineTransport.restoreCanDefault()
            return null
        }
        // The header mode agreed at start is reused for every request that follows.
        val headerMode = KtmKeihinKLineTransport.negotiatedHeaderMode(start, address)
        // A 55 ms pause before the first request and after each one spaces the physical requests.
        delay(55L)
        val requestIds = setOf("1A01", "1A02", "1A05", "1A07", "1A08", "1A34", "1A62", "1A93", "1A94", "1A95")
        // Only ids present in the shared identification definitions are sent. Their expected
        // replies come from that table.
        val responses = KtmKeihinDefinitions.INSTANCE.identificationRequests
            .filterKeys { it in requestIds }
            .mapValues { (request, expected) ->
                KtmKeihinKLineTransport.requestPhysical(request, expected, address, headerMode, 3_000L).also {
                    delay(55L)
                }
            }
        val positive = responses.filterValues { it.positive }.keys
        // Identity holds when 1A01 is positive, or when both 1A07 and 1A08 are positive.
        val identityConfirmed = responses["1A01"]?.positive == true || (responses["1A07"]?.positive == true && responses["1A08"]?.positive == true)
        if (!identityConfirmed) {
            DiagnosticRawLogger.logAppEvent("KEIHIN_KLINE_OEM_F5_DETECT", "IDENT_NOT_CONFIRMED", responses.entries.joinToString(";") { "${it.key}=${it.value.status.name}/NRC${it.value.negativeResponseCode.orEmpty()}" })
            KtmKeihinKLineTransport.restoreCanDefault()
            return null
        }
        val vin = extractVin(responses["1A01"]?.raw.orEmpty())
        val vehicle = KtmKeihinKLineTransport.asciiAfter(responses["1A07"]?.raw.orEmpty(), "5A07")
        val model = KtmKeihinKLineTransport.asciiAfter(responses["1A08"]?.raw.orEmpty(), "5A08")
        val liveResponses = responses.filterValues { it.ecuResponded }
        // Addresses come from the start reply. That is what lets isClearAllowed and the exact OEM
        // profile match target 0xF5 and source 0xD5.
        val frame = start.validatedFrame
        val detection = KtmKeihinDetection(
            mode = mode,
            familyId = EcuFamilyId.KEIHIN_4T,
            variantId = EcuVariantId.KEIHIN_4T_GENERIC,
            vin = vin,
            vehicleName = vehicle,
            modelName = model,
            positiveRequests = positive,
            liveRequests = liveResponses.keys,
            kwpTargetAddress = frame?.targetAddress,
            kwpSourceAddress = frame?.sourceAddress,
            identityRaw = liveResponses.mapValues { it.value.raw }
        )
        DiagnosticRawLogger.logAppEvent("KEIHIN_KLINE_OEM_F5_DETECT", "CONFIRMED", "vin=$vin;vehicle=$vehicle;model=$model;positive=${positive.joinToString(",")};header_mode=${headerMode.name}")
        log += "Stable D5/F5 Keihin OEM detection confirmed after generic F1 init failure"
        return cacheAndReturn(connectionId, detection, "KEIHIN_KLINE_OEM_F5_DETECTED")
    }

    /**
     * Reads the 220029 count and the mode 03 DTC list, adds communication and identity values, and
     * with deep collection adds live values.
     */
    private suspend fun readKeihin(detection: KtmKeihinDetection, deepLiveCollection: Boolean): KtmKeihinReadResult {
        val strEccCount = KtmKeihinKLineTransport.request("220029", "620029")
        val dtcResponse = KtmKeihinKLineTransport.request("03", "43")
        // Falls back to the compacted raw text when no validated frame can be found in the reply.
        val framedPayload = KtmKeihinKLineTransport.firstValidatedKwpFrame(dtcResponse.raw)?.payloadHex
            ?: KtmKeihinKLineTransport.compactHex(dtcResponse.raw)
        val storedDtcs = KtmKeihinMode03Parser.INSTANCE.parsePayload(framedPayload)
        // A positive 03 reply wins and its decoded list size is used. Otherwise the 220029 first
        // byte is used. Example: 03 negative and a 220029 payload starting 05 gives 5. A payload
        // starting FF gives 255, which is out of range, so the count is null and the raw payload
        // is shown instead.
        val storedDtcCount = if (dtcResponse.positive) storedDtcs.size else parseDtcCount(strEccCount.raw)
        val values = mutableListOf<EcuSpecialValue>()
        values += communicationValues(detection)
        values += identityValues(detection)
        values += EcuSpecialValue("keihin_dtc_count", "Keihin DTC count", "Keihin DTC-Anzahl", storedDtcCount?.toString() ?: KtmKeihinKLineTransport.payloadAfter(strEccCount.raw, "620029").orEmpty().ifBlank { "n/a" }, rawResponse = if (dtcResponse.positive) dtcResponse.raw else strEccCount.raw, dataSource = if (dtcResponse.positive) "KWP2000 03 decoded DTC pair count" else "KWP2000 22 00 29", moduleName = "DTC")
        values += EcuSpecialValue("keihin_dtc_raw", "Keihin fault memory raw", "Keihin Fehlerspeicher RAW", if (storedDtcs.isNotEmpty()) storedDtcs.joinToString(", ") else if (dtcResponse.positive) "0 DTC" else dtcResponse.status.name, rawResponse = dtcResponse.raw, dataSource = "KWP2000 03", moduleName = "DTC")
        // The freeze-frame read is attempted only with deep collection and only for the KRSZ_V3
        // variant. A non-positive reply adds nothing.
        if (deepLiveCollection && detection.variantId == EcuVariantId.KEIHIN_4T_KRSZ_V3) {
            val freeze = KtmKeihinKLineTransport.request("221000", "621000")
            if (freeze.positive) {
                val payload = KtmKeihinKLineTransport.payloadAfter(freeze.raw, "621000").orEmpty().ifBlank { "RAW" }
                values += EcuSpecialValue("keihin_freeze_frame_raw", "Keihin DTC freeze frame (raw)", "Keihin DTC Freeze Frame (RAW)", payload, rawResponse = freeze.raw, dataSource = "KWP2000 22 10 00", moduleName = "DTC")
            }
        }
        // The live data manager may report a promoted detection. When it differs, it becomes the
        // detection used for the profile and result.
        val activeDetection = if (deepLiveCollection) {
            values += KtmKeihinLiveDataManager.collectReadOnlyReportValues(detection)
            val promoted = KtmKeihinLiveDataManager.currentPromotedDetection() ?: detection
            if (promoted != detection) {
                // Replace the communication values with those of the promoted detection.
                values.removeAll { it.key == "kwp2000_transport" || it.key == "kwp2000_family_status" }
                // The promoted values go in at index 0, so the distinctBy below keeps them.
                // distinctBy keeps the first value for each key.
                values.addAll(0, communicationValues(promoted))
            }
            promoted
        } else detection
        return finalizeResult(activeDetection, values.distinctBy { it.key }, storedDtcs, dtcResponse.raw, storedDtcCount)
    }

    /**
     * Shows each cached M4C identity, then operating hours and the 19 02 FF DTC reply. No DTC list
     * or count is returned.
     */
    private suspend fun readM4cKline(detection: KtmKeihinDetection, log: MutableList<String>): KtmKeihinReadResult {
        val values = mutableListOf<EcuSpecialValue>()
        values += communicationValues(detection)
        values += identityValues(detection)
        detection.identityRaw.forEach { (request, raw) ->
            values += EcuSpecialValue("m4c_kline_${request.lowercase(Locale.US)}", "M4C K-Line identity $request", "M4C K-Line Identifikation $request", KtmKeihinKLineTransport.payloadAfter(raw, m4cPositiveFor(request)).orEmpty().ifBlank { "RAW" }, rawResponse = raw, dataSource = "KWP FastWakeUp $request", moduleName = "Identification")
        }
        val hours = KtmKeihinKLineTransport.request("220120", "620120")
        // Example: a payload starting 01F4 gives 500 minutes, shown as 8 h 20 min (500 min). A
        // non-positive reply adds no hours value.
        val runtimeMinutes = decodeU16After(hours.raw, "620120")
        if (hours.positive) values += EcuSpecialValue("operating_hours", "Engine operating hours", "Motor-Betriebsstunden", runtimeMinutes?.let { "${it / 60} h ${it % 60} min ($it min)" } ?: KtmKeihinKLineTransport.payloadAfter(hours.raw, "620120").orEmpty().ifBlank { "RAW" }, rawResponse = hours.raw, dataSource = "KWP FastWakeUp 22 01 20", moduleName = "Identification")
        val dtcCount = KtmKeihinKLineTransport.request("1902FF", "5902")
        // On a positive reply the raw payload after 5902 is shown undecoded. Otherwise the
        // response status name is shown.
        values += EcuSpecialValue("m4c_kline_dtc_raw", "M4C K-Line DTC response", "M4C K-Line DTC-Antwort", if (dtcCount.positive) KtmKeihinKLineTransport.payloadAfter(dtcCount.raw, "5902").orEmpty().ifBlank { "RAW" } else dtcCount.status.name, rawResponse = dtcCount.raw, dataSource = "KWP FastWakeUp 19 02 FF", moduleName = "DTC")
        log += "M4C FastWakeUp K-Line confirmed; active functions and DTC clear remain fail-closed"
        return finalizeResult(detection, values, emptyList(), dtcCount.raw, null)
    }

    /**
     * Used when the ECU answered but matched no family. It lists each cached probe reply and
     * attempts a standard mode 03 decode.
     */
    private suspend fun readGenericKwp(detection: KtmKeihinDetection, log: MutableList<String>): KtmKeihinReadResult {
        val values = mutableListOf<EcuSpecialValue>()
        values += communicationValues(detection)
        values += EcuSpecialValue("kwp2000_diagnostic_path", "KWP2000 diagnostic path", "KWP2000 Diagnosepfad", "Read-only diagnosis active; ECU family not yet classified", dataSource = "QDT KWP2000 detection", moduleName = "KWP2000 Diagnosis")
        detection.identityRaw.forEach { (request, raw) ->
            val frame = KtmKeihinKLineTransport.firstValidatedKwpFrame(raw)
            val payload = frame?.payloadHex.orEmpty()
            values += EcuSpecialValue("kwp2000_probe_${request.lowercase(Locale.US)}", "KWP2000 probe $request", "KWP2000 Probe $request", genericKwpPayloadSummary(payload), rawResponse = raw, dataSource = "KWP2000 $request", moduleName = "KWP2000 Diagnosis")
        }
        val dtc = KtmKeihinKLineTransport.request("03", "43")
        // The standard decode is attempted only when the 03 reply is positive.
        val dtcs = if (dtc.positive) parseOnlyStandardCompatible43(dtc.raw) else emptyList()
        // Fallback order: decoded DTCs, then a note about a positive reply with nothing decoded,
        // then the NRC text, then the status name.
        values += EcuSpecialValue("kwp2000_dtc_probe", "KWP2000 DTC read probe", "KWP2000 DTC-Leseprobe", if (dtcs.isNotEmpty()) dtcs.joinToString(", ") else if (dtc.positive) "Positive 0x43 response; no standard DTC decoded" else dtc.negativeResponseCode?.let { kwpNrcSummary(it) } ?: dtc.status.name, rawResponse = dtc.raw, dataSource = "KWP2000 03", moduleName = "DTC")
        log += "KWP2000 K-Line ECU confirmed; read-only diagnostic path active; exact M4C/Keihin family not yet live-confirmed"
        return finalizeResult(detection, values, dtcs, dtc.raw, null)
    }

    /**
     * Order matters: the profile is set as active and saved before the values are saved. Every
     * reader returns through this method.
     */
    private fun finalizeResult(
        detection: KtmKeihinDetection,
        values: List<EcuSpecialValue>,
        storedDtcs: List<String>,
        rawResponse: String,
        errorCount: Int?
    ): KtmKeihinReadResult {
        val profile = profileFor(detection)
        EcuProfileRuntime.INSTANCE.setActiveMatch(profile)
        DiagnosticSessionStore.saveActiveEcuProfile(profile)
        logResolvedProfileEvaluation(detection, profile)
        DiagnosticSessionStore.saveEcuSpecialValues(values)
        val displayName = when (detection.familyId) {
            // For KEIHIN_4T the name is a fixed prefix joined with the non-blank tool id and UST
            // revision. With both blank, only the prefix is left.
            EcuFamilyId.KEIHIN_4T -> listOf("Keihin", detection.diagnosticToolId, detection.ustRevision).filter { !it.isNullOrBlank() }.joinToString(" ").trim()
            EcuFamilyId.M4C -> "Vitesco M4C FastWakeUp K-Line"
            EcuFamilyId.KWP2000_KLINE -> "KWP2000 K-Line ECU"
            else -> detection.familyId.displayName
        }
        val vehicleInfo = ObdVehicleInfo(
            vin = detection.vin,
            ecuName = displayName,
            rawResponses = values.map { it.rawResponse }.filter { !it.isNullOrBlank() }
        )
        return KtmKeihinReadResult(detection, profile, vehicleInfo, values, storedDtcs, rawResponse, errorCount)
    }

    /**
     * Returns null for a stale session and also after a failed run in the current session.
     */
    internal fun currentCachedDetectionForReuse(): KtmKeihinDetection? =
        cachedDetection.takeIf { cachedConnectionId == ObdRuntimeSession.INSTANCE.connectionSessionId }

    /**
     * Ignored when the cache belongs to another session, so a detection is never stored under an
     * old id.
     */
    internal fun rememberLiveDetection(detection: KtmKeihinDetection) {
        if (cachedConnectionId == ObdRuntimeSession.INSTANCE.connectionSessionId) cachedDetection = detection
    }

    /**
     * Returns false when nothing is detected, when the clear is blocked, or when the manager
     * returns anything other than true, including null.
     */
    suspend fun clearAndVerify(log: MutableList<String>): Boolean {
        val detection = currentCachedDetectionForReuse() ?: ensureDetected(log) ?: return false
        if (!detection.isClearAllowed) {
            // A blocked clear is logged along with the identity and addressing that isClearAllowed
            // checked.
            DiagnosticRawLogger.logAppEvent("KEIHIN_DTC_CLEAR_BLOCKED", "profile_not_fully_confirmed", "family=${detection.familyId.stableId};variant=${detection.variantId.stableId};vin=${detection.vin};target=${detection.kwpTargetAddress};source=${detection.kwpSourceAddress}")
            return false
        }
        return KtmKeihinLiveDataManager.clearKrszDtcsAndVerify(detection) == true
    }

    fun isActiveKLineProfile(): Boolean {
        val active = DiagnosticSessionStore.currentProfileMatchForActiveConnection() ?: return false
        // && binds tighter than ||, so the variant check applies only to the M4C clause. KEIHIN_4T
        // and KWP2000_KLINE match with any variant.
        return active.matched && (active.familyId == EcuFamilyId.KEIHIN_4T || active.familyId == EcuFamilyId.KWP2000_KLINE || active.familyId == EcuFamilyId.M4C && active.variantId == EcuVariantId.M4C_VITESCO_FASTWAKEUP_KLINE)
    }
    
    fun isActiveKeihin(): Boolean {
        val active = DiagnosticSessionStore.currentProfileMatchForActiveConnection() ?: return false
        return active.matched && active.familyId == EcuFamilyId.KEIHIN_4T
    }
    
    /**
     * Example: 0xD5 gives 0xD5 and 5 gives 0x05. Null gives n/a.
     */
    private fun Int?.hexAddr(): String = this?.let { "0x%02X".format(it) } ?: "n/a"
    
    /**
     * Values come from the detection's stored fields and identityRaw. No new requests are sent.
     */
    private fun identityValues(detection: KtmKeihinDetection): List<EcuSpecialValue> {
        val values = mutableListOf<EcuSpecialValue>()
        fun add(request: String, key: String, labelDe: String, labelEn: String, value: String?) {
            val raw = detection.identityRaw[request].orEmpty()
            val expected = KtmKeihinDefinitions.INSTANCE.identificationRequests[request].orEmpty()
            // A non-blank explicit value wins. Otherwise the ASCII after the expected reply marker
            // is used, then the hex payload. An entry that ends up blank is skipped.
            val displayValue = value?.takeIf { it.isNotBlank() }
                ?: if (raw.isNotBlank() && expected.isNotBlank()) KtmKeihinKLineTransport.asciiAfter(raw, expected).ifBlank { KtmKeihinKLineTransport.payloadAfter(raw, expected).orEmpty() } else ""
            if (displayValue.isBlank()) return
            values += EcuSpecialValue(key, labelEn, labelDe, displayValue, rawResponse = raw, dataSource = "KWP2000 $request", moduleName = "Identification")
        }
        add("1A01", "keihin_vin", "VIN", "VIN", detection.vin)
        add("1A02", "kwp_1a_part_number", "ECU Teile-/Identifikationsnummer", "ECU part / identification number", null)
        add("1A05", "kwp_1a_program_filename_05", "ECU Programm-/Software-ID", "ECU program / software ID", null)
        add("1A07", "kwp_1a_vehicle_name_07", "Fahrzeugname", "Vehicle name", detection.vehicleName)
        add("1A08", "kwp_1a_model_name_08", "Modellname", "Model name", detection.modelName)
        add("1A34", "kwp_1a_diag_tool_id_34", "Keihin Diagnose-ID", "Keihin diagnostic ID", detection.diagnosticToolId)
        add("1A62", "kwp_1a_ust_revision_62", "ECU UST Revision", "ECU UST revision", detection.ustRevision)
        add("1A93", "kwp_1a_hardware_number", "ECU Hardware-Version", "ECU hardware version", null)
        add("1A94", "kwp_1a_software_number", "ECU Software-Nummer", "ECU software number", null)
        add("1A95", "kwp_1a_software_version", "ECU Software-Version", "ECU software version", null)
        return values.distinctBy { it.key }
    }

    /**
     * Requires KEIHIN_4T, a non-blank VIN, non-blank raw replies for all five identities, and
     * target 0xF5 with source 0xD5. Among the paths here, only the D5/F5 route stores addresses
     * from a start reply.
     */
    private val KtmKeihinDetection.isClearAllowed: Boolean
        get() {
            val identities = listOf("1A01", "1A02", "1A05", "1A07", "1A08")
            val requiredIdentityPresent = identities.all { !identityRaw[it].isNullOrBlank() }
            return familyId == EcuFamilyId.KEIHIN_4T &&
                !vin.isNullOrBlank() &&
                requiredIdentityPresent &&
                kwpTargetAddress == 0xF5 &&
                kwpSourceAddress == 0xD5
        }

    /**
     * Builds the match result from family, addressing and identity evidence. It sends no requests.
     */
    private fun profileFor(detection: KtmKeihinDetection): EcuProfileMatchResult {
        // Same addressing and VIN rule as isClearAllowed, but it checks positiveRequests instead
        // of identityRaw.
        val exactOem = detection.familyId == EcuFamilyId.KEIHIN_4T &&
            !detection.vin.isNullOrBlank() &&
            detection.positiveRequests.containsAll(setOf("1A01", "1A02", "1A05", "1A07", "1A08")) &&
            detection.kwpTargetAddress == 0xF5 &&
            detection.kwpSourceAddress == 0xD5
        val family = when (detection.familyId) {
            EcuFamilyId.M4C -> "Vitesco M4C FastWakeUp / K-Line"
            EcuFamilyId.KEIHIN_4T -> if (exactOem) "Keihin KRSZ V3/V4" else "Keihin 4T KWP2000 / K-Line"
            EcuFamilyId.KWP2000_KLINE -> "KWP2000 K-Line ECU / unclassified"
            else -> detection.familyId.displayName
        }
        // Example: KEIHIN_4T with a VIN and variant KRSZ_V2, but without the exact OEM evidence,
        // gives 95. Without a VIN the same detection gives 85.
        val confidence = when (detection.familyId) {
            EcuFamilyId.M4C -> 88
            EcuFamilyId.KEIHIN_4T -> when {
                exactOem -> 100
                !detection.vin.isNullOrBlank() && detection.variantId != EcuVariantId.KEIHIN_4T_GENERIC -> 95
                !detection.vin.isNullOrBlank() -> 90
                detection.variantId != EcuVariantId.KEIHIN_4T_GENERIC -> 85
                else -> 75
            }
            EcuFamilyId.KWP2000_KLINE -> 65
            else -> 50
        }
        // For an exact OEM match the revision text stays generic because the variant is not
        // resolved.
        val revisionText = if (exactOem) "KWP2000 K-Line" else detection.variantId.displayName
        val reasoning = listOf(
            "Live ISO14230/KWP2000 K-Line ECU response confirmed",
            "Checksum-valid framed requests: ${detection.liveRequests.joinToString(", ")}",
            "Positive requests: ${detection.positiveRequests.joinToString(", ")}",
            "Init mode: ${detection.mode.name} (${detection.mode.elmCommand})",
            "KWP target/source: ${detection.kwpTargetAddress.hexAddr()}/${detection.kwpSourceAddress.hexAddr()}",
            if (exactOem) "Keihin KRSZ V3/V4 profile fully confirmed by D5/F5 OEM addressing plus VIN/part/software/vehicle/model identities; V3 versus V4 revision remains intentionally unresolved" else if (detection.familyId == EcuFamilyId.KEIHIN_4T && detection.variantId == EcuVariantId.KEIHIN_4T_GENERIC) "Keihin field profile routed by live KWP evidence; exact KRSZ V3/V4 profile still pending stronger OEM identity" else "Exact ECU family is never inferred from model year alone",
            "DTC Clear allowed: ${detection.isClearAllowed}"
        )
        return EcuProfileMatchResult(
            detection.familyId,
            detection.variantId,
            family,
            revisionText,
            confidence,
            true,
            false,
            reasoning
        )
    }

    /**
     * Skipped unless the family is KEIHIN_4T and a VIN is present.
     */
    private fun logResolvedProfileEvaluation(detection: KtmKeihinDetection, profile: EcuProfileMatchResult) {
        if (detection.familyId != EcuFamilyId.KEIHIN_4T || detection.vin.isNullOrBlank()) return
        val ids = EcuIdentificationData(
            vin = detection.vin,
            calibrationIds = listOfNotNull(identityText(detection, "1A02").takeIf { it.isNotBlank() }),
            cvns = identityText(detection, "1A05").takeIf { it.isNotBlank() }?.let(::listOf).orEmpty(),
            softwareIds = listOf(profile.profileDisplayName),
            supportedInfoTypes = detection.positiveRequests.filter { it.startsWith("1A") },
            rawResponses = detection.identityRaw.values.filter { it.isNotBlank() },
            adapterName = ObdRuntimeSession.INSTANCE.adapterName,
            transportName = "KWP2000 K-Line D5/F5"
        )
        DiagnosticRawLogger.logProfileEvaluation(ids, profile, listOf(profile))
    }

    /**
     * Same ASCII-then-payload fallback as identityValues, without an explicit value. Empty when
     * the raw reply or its expected marker is missing.
     */
    private fun identityText(detection: KtmKeihinDetection, request: String): String {
        val raw = detection.identityRaw[request].orEmpty()
        val expected = KtmKeihinDefinitions.INSTANCE.identificationRequests[request].orEmpty()
        return if (raw.isBlank() || expected.isBlank()) "" else KtmKeihinKLineTransport.asciiAfter(raw, expected).ifBlank { KtmKeihinKLineTransport.payloadAfter(raw, expected).orEmpty() }
    }

    /**
     * Parses up to four hex digits. Example: 1F gives 31. An empty or non-hex payload gives null.
     */
    private fun decodeU16After(response: String, marker: String): Int? =
        KtmKeihinKLineTransport.payloadAfter(response, marker).orEmpty().take(4).toIntOrNull(16)

    /**
     * The input is a frame payload. An empty payload still counts as a confirmed ECU reply.
     */
    private fun genericKwpPayloadSummary(value: String): String {
        if (value.isBlank()) return "ECU response confirmed"
        // Matches only a complete six-digit uppercase negative reply: 7F, the rejected service and
        // the NRC. Example: 7F1A11 gives Service 0x1A: Not supported (NRC 0x11).
        val match = Regex("^7F([0-9A-F]{2})([0-9A-F]{2})$").find(value)
        if (match != null) {
            return "Service 0x${match.groupValues[1]}: ${kwpNrcSummary(match.groupValues[2])}"
        }
        return "Positive/valid KWP payload: $value"
    }

    private fun kwpNrcSummary(nrc: String): String = when (nrc.uppercase(Locale.US)) {
        "11" -> "Not supported (NRC 0x11)"
        "12" -> "Sub-function not supported (NRC 0x12)"
        "22" -> "Conditions not correct (NRC 0x22)"
        "33" -> "Security access denied/required (NRC 0x33)"
        else -> "Negative response NRC 0x${nrc.uppercase(Locale.US)}"
    }

    /**
     * Needs at least two validated ECU replies, all with the same target/source pair, covering at
     * least two services by their first two hex digits. Example: 1A01 and 1A07 alone fail with one
     * service; adding 2151 passes.
     */
    private fun isConsistentGenericKwp(responses: Map<String, KeihinKwpResponse>): Boolean {
        val validated = responses.filterValues { it.validatedFrame != null && it.ecuResponded }
        if (validated.size < 2) return false
        val targets = validated.values.mapNotNull { response -> response.validatedFrame?.let { it.targetAddress to it.sourceAddress } }.toSet()
        if (targets.size != 1) return false
        val services = validated.values.map { it.request.take(2) }.toSet()
        return services.size >= 2
    }

    /**
     * Reads the first payload byte after 620029. Values from 0 to 64 are accepted, anything else
     * gives null.
     */
    private fun parseDtcCount(response: String): Int? =
        KtmKeihinKLineTransport.payloadAfter(response, "620029").orEmpty().take(2).toIntOrNull(16)?.takeIf { it in 0..64 }

    /**
     * Decoding starts at the first 43 found in the payload. The text after it must have an even
     * length of at least four digits, otherwise the list is empty.
     */
    private fun parseOnlyStandardCompatible43(response: String): List<String> {
        val payload = KtmKeihinKLineTransport.firstValidatedKwpFrame(response)?.payloadHex ?: KtmKeihinKLineTransport.compactHex(response)
        val start = payload.indexOf("43")
        if (start >= 0 && payload.substring(start + 2).length >= 4 && payload.substring(start + 2).length % 2 == 0) {
            return DtcParser.INSTANCE.parse(payload.substring(start), DtcMode.STORED)
        }
        return emptyList()
    }

    /**
     * Non-alphanumerics are dropped, then the first 17-character run without I, O or Q is taken.
     * An empty string is returned when there is none.
     */
    private fun extractVin(response: String): String {
        val ascii = KtmKeihinKLineTransport.asciiAfter(response, "5A01")
            .filter { it.isLetterOrDigit() }
            .uppercase(Locale.US)
        return Regex("[A-HJ-NPR-Z0-9]{17}").find(ascii)?.value.orEmpty()
    }

    /**
     * Mirrors the request-to-reply pairs in ensureDetected. Any other request gives an empty
     * marker.
     */
    private fun m4cPositiveFor(request: String): String = when (request) {
        "22F110" -> "62F110"
        "22F111" -> "62F111"
        "22F190" -> "62F190"
        else -> ""
    }
}
