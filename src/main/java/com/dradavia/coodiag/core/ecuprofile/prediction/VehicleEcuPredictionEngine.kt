/*
 * Predicts, from a vehicle's VIN, the live ECU identification and optional manufacturer lookup
 * data, which engine-ECU families the vehicle is expected to carry and which specific profile
 * families may be blocked. predict loads a catalog snapshot and hands it to predictFromSnapshot.
 * That method normalises the VIN and looks for an exact training record. It may take a Vespa-only
 * shortcut; otherwise it resolves model year and model, and selects training records by VIN prefix
 * and year, narrowed by model-name similarity. It then aggregates weighted evidence per catalog
 * ECU type, maps the types to families, and derives confidence, hard blocking and diagnostic
 * notes. The object holds no mutable state; all aggregation happens in per-call locals.
 */
package com.dradavia.coodiag.core.ecuprofile.prediction

import android.content.Context
import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId
import com.dradavia.coodiag.core.ecuprofile.EcuIdentificationData
import com.dradavia.coodiag.core.ecuprofile.EcuProfileRegistry
import com.dradavia.coodiag.core.manufacturer.ManufacturerLookupStatus
import com.dradavia.coodiag.core.manufacturer.ManufacturerVehicleData
import java.util.Locale

/**
 * VIN/Catalog ist bewusst eine konservative Faktenquelle: Sie bestimmt den
 * ECU-Typ und blockiert offensichtlich inkompatible Profile, darf aber ohne
 * Live-CALID/Software/ECU-Bestätigung keine projektspezifische Funktion
 * freischalten.
 */
object VehicleEcuPredictionEngine {

    /**
     * Accepts exactly 17 characters of digits and uppercase letters other than I, O and Q; it is
     * applied only after trimming and uppercasing.
     */
    private val vinPattern = Regex("^[A-HJ-NPR-Z0-9]{17}$")

    /**
     * Every family except GENERIC_OBD, so the generic profile can never appear in a blocked list
     * and stays available whatever the catalog says.
     */
    private val blockableProfileFamilies: List<EcuFamilyId> = EcuFamilyId.values()
        .filter { it != EcuFamilyId.GENERIC_OBD }

    fun predict(
        context: Context,
        live: EcuIdentificationData,
        manufacturer: ManufacturerVehicleData? = null
    ): VehicleEcuPrediction =
        predictFromSnapshot(VehicleEcuPredictionCatalog.INSTANCE.snapshot(context), live, manufacturer)

    /**
     * Takes the snapshot directly instead of a Context, so the whole decision path can run against
     * a prepared catalog.
     */
    internal fun predictFromSnapshot(
        snapshot: VehicleEcuCatalogSnapshot,
        live: EcuIdentificationData,
        manufacturer: ManufacturerVehicleData? = null
    ): VehicleEcuPrediction {
        val vin = live.vin.trim().uppercase(Locale.US)
        // An invalid VIN ends the prediction at once, before the catalog or manufacturer data is
        // consulted.
        if (!vinPattern.matches(vin)) return VehicleEcuPrediction.NONE

        // Exact records are keyed by the catalog's hash of the normalised VIN, not by the VIN text
        // itself.
        val exact = snapshot.byVinHash[VehicleEcuPredictionCatalog.INSTANCE.vinSha256(vin)]
        val manufacturerOnlyPrediction = manufacturer
            ?.takeIf {
                // The Vespa shortcut needs a successful, reportable lookup for this same VIN; the
                // model-year and model lookups below drop the reportable condition.
                it.status == ManufacturerLookupStatus.SUCCESS && it.reportable &&
                    it.vin.equals(vin, ignoreCase = true)
            }
            ?.let { directManufacturerPrediction(vin, it) }
        // The shortcut applies only when no exact record exists or the exact record lists no
        // engine-ECU types, so an exact record with types always wins over manufacturer data.
        if (exact?.engineEcuTypes.isNullOrEmpty() && manufacturerOnlyPrediction != null) {
            return manufacturerOnlyPrediction
        }
        // Model year precedence is manufacturer data, then the exact record, then the year decoded
        // from the VIN; a null year from any source falls through to the next.
        val modelYear = manufacturer?.takeIf {
            it.status == ManufacturerLookupStatus.SUCCESS && it.vin.equals(vin, ignoreCase = true)
        }?.modelYear
            ?: exact?.modelYear
            ?: decodeModelYear(vin)
        val manufacturerModel = manufacturer
            ?.takeIf { it.status == ManufacturerLookupStatus.SUCCESS && it.vin.equals(vin, ignoreCase = true) }
            ?.modelName
            .orEmpty()
        val trainingModel = exact?.vehicleModel
        // A blank manufacturer model falls back to the training record's model; when neither
        // exists the model is blank and model filtering is skipped.
        val vehicleModel = manufacturerModel.ifBlank { trainingModel.orEmpty() }
        val prefix = vin.take(8)
        // The lookup key combines the first eight VIN characters with the resolved model year; an
        // unknown key yields an empty list rather than null.
        val sameFamilyRecords = snapshot.byPrefixYear[
            VehicleEcuPredictionCatalog.INSTANCE.prefixYearKey(prefix, modelYear)
        ].orEmpty()
        val modelRecords = selectModelCompatibleRecords(sameFamilyRecords, vehicleModel)
        // Precedence: an exact record with engine types is used alone, then model-compatible
        // records, then every record for the prefix and year; records with no engine types are
        // then dropped.
        val activeRecords = when {
            exact?.engineEcuTypes?.isNotEmpty() == true -> listOfNotNull(exact)
            modelRecords.isNotEmpty() -> modelRecords
            else -> sameFamilyRecords
        }.filter { it.engineEcuTypes.isNotEmpty() }

        // With no usable record there are no candidates; the source is still EXACT_VIN when an
        // exact record exists without engine types.
        if (activeRecords.isEmpty()) {
            return VehicleEcuPrediction(
                vin = vin,
                vehicleModel = vehicleModel,
                modelYear = modelYear,
                source = if (exact != null) EcuPredictionSource.EXACT_VIN else EcuPredictionSource.NONE,
                exactMatch = exact != null,
                diagnosticNotes = listOf(
                    if (exact != null) {
                        "Exact VIN exists in the training catalog, but no engine-ECU identity is assigned"
                    } else {
                        "No engine-ECU training evidence found for VIN prefix $prefix and MY${modelYear ?: "-"}"
                    }
                )
            )
        }

        val source = when {
            exact?.engineEcuTypes?.isNotEmpty() == true -> EcuPredictionSource.EXACT_VIN
            vehicleModel.isNotBlank() && modelRecords.isNotEmpty() ->
                EcuPredictionSource.VIN_PREFIX_MODEL_YEAR_MODEL
            else -> EcuPredictionSource.VIN_PREFIX_MODEL_YEAR
        }

        // Built once per call and compared against every record's software and project codes.
        val liveSearch = buildLiveSearchText(live)
        val byEcuType = linkedMapOf<String, MutableTypeAggregate>()
        // A record counts in full for each engine type it lists; for example, a High record with
        // two types adds 3 to both types and 1 to each record count.
        activeRecords.forEach { record ->
            val weight = confidenceWeight(record.assignmentConfidence)
            record.engineEcuTypes.forEach { ecuType ->
                val aggregate = byEcuType.getOrPut(ecuType) { MutableTypeAggregate(ecuType) }
                aggregate.weightedEvidence += weight
                aggregate.recordCount += 1
                aggregate.records += record
                aggregate.liveEvidence += matchingLiveEvidence(record, liveSearch)
            }
        }

        val implementedFamilies = EcuProfileRegistry.INSTANCE.profiles.map { it.familyId }.toSet()
        // Candidates are ordered by weighted evidence, then record count, then type name, so the
        // order does not depend on map insertion order.
        val candidates = byEcuType.values.map { aggregate ->
            val familyId = mapCatalogEcuType(aggregate.ecuType)
            PredictedEcuCandidate(
                catalogEcuType = aggregate.ecuType,
                familyId = familyId,
                weightedEvidence = aggregate.weightedEvidence,
                recordCount = aggregate.recordCount,
                liveEvidence = aggregate.liveEvidence.toList().sorted(),
                hasImplementedProfile = familyId != null && familyId in implementedFamilies
            )
        }.sortedWith(
            compareByDescending<PredictedEcuCandidate> { it.weightedEvidence }
                .thenByDescending { it.recordCount }
                .thenBy { it.catalogEcuType }
        )



        // Evidence is summed per family across all catalog types that map to it; types with no
        // known family are skipped.
        val familyEvidence = buildMap<EcuFamilyId, Int> {
            candidates.forEach { candidate ->
                val family = candidate.familyId ?: return@forEach
                put(family, getOrDefault(family, 0) + candidate.weightedEvidence)
            }
        }
        val topFamilyEvidence = familyEvidence.values.maxOrNull() ?: 0
        // A family is relevant when it reaches at least 80 percent of the strongest family, using
        // integer arithmetic; with a top of 10, a family with 8 qualifies (800 >= 800) and one
        // with 7 does not.
        val materiallyRelevantFamilies = familyEvidence
            .filterValues { evidence ->
                topFamilyEvidence > 0 && evidence * 100 >= topFamilyEvidence * 80
            }
            .entries
            .sortedByDescending { it.value }
            .map { it.key }
        // The total is clamped to at least 1 to avoid division by zero. It sums per-type weights,
        // so a record listing two types counts twice. With weights 9 and 1 the majority share is
        // 0.9.
        val totalWeight = candidates.sumOf { it.weightedEvidence }.coerceAtLeast(1)
        val majorityExpectedWeight = candidates.firstOrNull()?.weightedEvidence ?: 0
        val majorityShare = majorityExpectedWeight.toDouble() / totalWeight.toDouble()
        // Receives the full candidate list, whatever the name of the parameter says.
        val confidence = calculatePredictionConfidence(
            source = source,
            exact = exact,
            implementedCandidates = candidates,
            recordCount = activeRecords.size,
            majorityShare = majorityShare
        )
        val matchedEvidence = candidates.flatMap { it.liveEvidence }.toMutableSet().toList()
        // Any live match adds 5 points, capped at 100; 95 becomes 100, and 100 stays 100.
        val finalConfidence = (confidence + if (matchedEvidence.isNotEmpty()) 5 else 0).coerceAtMost(100)
        val hardBlocking = shouldApplyHardBlocking(
            source = source,
            exact = exact,
            implementedCandidates = candidates,
            materiallyRelevantFamilies = materiallyRelevantFamilies,
            recordCount = activeRecords.size,
            majorityShare = majorityShare,
            hasModelEvidence = vehicleModel.isNotBlank()
        )
        // When hard blocking applies and relevant families exist, every other non-generic family
        // is blocked.
        val blockedFamilies = when {
            !hardBlocking -> emptyList()
            materiallyRelevantFamilies.isNotEmpty() ->
                blockableProfileFamilies.filter { it !in materiallyRelevantFamilies }
            // Starke Katalogidentität ohne implementiertes Profil: alle
            // spezifischen Profile werden blockiert.
            candidates.isNotEmpty() -> blockableProfileFamilies
            else -> emptyList()
        }
        // Paths are trimmed, blanks dropped, duplicates removed and the rest sorted, so the output
        // is stable across record order.
        val diagnosticPaths = activeRecords
            .map { it.diagnosticPath.trim() }
            .filter { it.isNotBlank() }
            .toMutableSet()
            .toList()
            .sorted()

        return VehicleEcuPrediction(
            vin = vin,
            vehicleModel = vehicleModel,
            modelYear = modelYear,
            source = source,
            confidencePercent = finalConfidence,
            catalogCandidates = candidates,
            expectedFamilies = materiallyRelevantFamilies,
            blockedFamilies = blockedFamilies,
            diagnosticPaths,
            trainingRecordCount = activeRecords.size,
            exactMatch = exact != null,
            hardBlocking = hardBlocking,
            reportable = true,
            diagnosticNotes = buildList {
                // Source is never NONE on this path; that branch only keeps the when exhaustive.
                when (source) {
                    EcuPredictionSource.EXACT_VIN ->
                        add("Exact VIN training record supplied the expected engine-ECU identity")
                    EcuPredictionSource.VIN_PREFIX_MODEL_YEAR_MODEL ->
                        add("VIN prefix, model year and manufacturer vehicle model selected ${activeRecords.size} compatible training record(s)")
                    EcuPredictionSource.VIN_PREFIX_MODEL_YEAR ->
                        add("VIN prefix and model year selected ${activeRecords.size} training record(s)")
                    EcuPredictionSource.NONE -> Unit
                }
                add("Expected catalog ECU type(s): ${candidates.joinToString(" / ") { it.catalogEcuType }}")
                if (materiallyRelevantFamilies.isNotEmpty()) {
                    add("Expected implemented ECU family: ${materiallyRelevantFamilies.joinToString(" / ") { it.stableId }}")
                } else {
                    // Reached when no candidate type maps to a family that clears the 80 percent
                    // threshold.
                    add("The expected catalog ECU type has no dedicated implemented QDT profile; Generic OBD remains active")
                }
                if (hardBlocking) {
                    add("Strong VIN/catalog evidence blocks incompatible ECU profiles")
                } else {
                    add("Catalog evidence is advisory only because the vehicle/ECU association is not sufficiently unique")
                }
                if (matchedEvidence.isNotEmpty()) {
                    add("Live CALID/software/project evidence matched catalog identity: ${matchedEvidence.joinToString(" / ")}")
                }
                add("Active ECU-specific CALID/software/identity confirmation is mandatory before profile functions are enabled")
            }
        )
    }

    /**
     * Checks run in order and the first match wins; for example, "EMS_KEIHIN_KTKZ_V1_Z1" matches
     * the KTKZ check before the EMS_KEIHIN_ prefix check and becomes KEIHIN_690_701_EUR5. Unknown
     * types return null.
     */
    internal fun mapCatalogEcuType(raw: String): EcuFamilyId? {
        val text = raw.trim().uppercase(Locale.US)
        return when {
            text.contains("M4C") -> EcuFamilyId.M4C
            text.contains("EPM44") -> EcuFamilyId.KTM_INDIA_125_390_BOSCH_EMS
            text.contains("ME17_9") || text.contains("ME17.9") -> EcuFamilyId.BOSCH_ME17_9_21_LC8C
            text.contains("KTKZ_V1_Z1") || text.contains("KTKZ3_V1_Z1") -> EcuFamilyId.KEIHIN_690_701_EUR5
            text.startsWith("EMS_KEIHIN_") -> EcuFamilyId.KEIHIN_4T
            else -> null
        }
    }

    private fun directManufacturerPrediction(
        vin: String,
        data: ManufacturerVehicleData
    ): VehicleEcuPrediction? {
        val provider = data.provider.trim().uppercase(Locale.US)
        val model = data.modelName.trim()
        val upperModel = model.uppercase(Locale.US)
        // Only Vespa data takes this path, identified by the provider or by a model name beginning
        // "VESPA ".
        if (provider != "VESPA" && !upperModel.startsWith("VESPA ")) return null

        // Unbekannte Modelle bleiben ungeraten.
        val familyId = when {
            "(^|[^0-9])310([^0-9]|$)".toRegex().containsMatchIn(upperModel) ->
                EcuFamilyId.MAGNETI_MARELLI_MIU4
            "(^|[^0-9])125([^0-9]|$)".toRegex().containsMatchIn(upperModel) ->
                EcuFamilyId.VESPA_GTS_125_BOSCH_EMS
            else -> null
        } ?: return null
        // familyId can only be one of the two values above, so the else branch only satisfies
        // exhaustiveness.
        val catalogType = when (familyId) {
            EcuFamilyId.MAGNETI_MARELLI_MIU4 -> "VESPA_GTS_310_OEM"
            EcuFamilyId.VESPA_GTS_125_BOSCH_EMS -> "VESPA_GTS_125_OEM"
            else -> return null
        }
        val implementedFamilies = EcuProfileRegistry.INSTANCE.profiles.map { it.familyId }.toSet()
        // The result is fixed: 95 percent confidence, a single candidate with weight 100, hard
        // blocking, and every other non-generic family blocked.
        return VehicleEcuPrediction(
            vin = vin,
            vehicleModel = model,
            modelYear = data.modelYear,
            source = EcuPredictionSource.VIN_PREFIX_MODEL_YEAR_MODEL,
            confidencePercent = 95,
            catalogCandidates = listOf(
                PredictedEcuCandidate(
                    catalogEcuType = catalogType,
                    familyId = familyId,
                    weightedEvidence = 100,
                    recordCount = 1,
                    hasImplementedProfile = familyId in implementedFamilies
                )
            ),
            expectedFamilies = listOf(familyId),
            blockedFamilies = blockableProfileFamilies.filterNot { it == familyId },
            trainingRecordCount = 1,
            exactMatch = false,
            hardBlocking = true,
            reportable = true,
            diagnosticNotes = listOf(
                "Vespa OEM VIN lookup identifies $model",
                "OEM vehicle model predicts engine ECU family ${familyId.stableId}",
                "OEM vehicle data prioritizes compatible profiles but cannot activate ECU-specific functions without live CALID/software/ECU identity confirmation"
            )
        )
    }

    /**
     * Returns all records when there are none, when the model is blank, or when the best score is
     * below 0.25. Otherwise it keeps records within 0.20 of the best but never below 0.25. A best
     * score of 0.6 gives a floor of 0.4; 0.3 gives 0.25.
     */
    private fun selectModelCompatibleRecords(
        records: List<VehicleEcuTrainingRecord>,
        vehicleModel: String
    ): List<VehicleEcuTrainingRecord> {
        if (records.isEmpty() || vehicleModel.isBlank()) return records
        val scored = records.map { record -> record to modelSimilarity(vehicleModel, record.vehicleModel) }
        val best = scored.maxOfOrNull { it.second } ?: 0.0
        if (best < 0.25) return records
        val floor = maxOf(0.25, best - 0.20)
        return scored.filter { it.second >= floor }.map { it.first }
    }

    /**
     * Jaccard similarity of the two token sets. "AB 390 CD" against "AB 390" gives 2 shared tokens
     * over 3 distinct tokens, about 0.67. An empty token set scores 0.
     */
    private fun modelSimilarity(left: String, right: String): Double {
        val leftTokens = modelTokens(left)
        val rightTokens = modelTokens(right)
        if (leftTokens.isEmpty() || rightTokens.isEmpty()) return 0.0
        val intersection = leftTokens.intersect(rightTokens).size.toDouble()
        val union = leftTokens.union(rightTokens).size.toDouble().coerceAtLeast(1.0)
        return intersection / union
    }

    /**
     * Uppercases the text and splits it on every non-alphanumeric run. It drops tokens shorter
     * than two characters, the listed brand, filler and colour words, and MY-plus-digits year
     * tags.
     */
    private fun modelTokens(value: String): Set<String> {
        val ignored = setOf(
            "KTM", "HUSQVARNA", "HQV", "GASGAS", "MY", "MODEL", "SERIES",
            "FAMILY", "PLATFORM", "CANDIDATE", "WHITE", "BLACK", "ORANGE",
            "BLUE", "GREY", "GRAY"
        )
        return value.uppercase(Locale.US)
            .replace(Regex("[^A-Z0-9]+"), " ")
            .split(' ')
            .map { it.trim() }
            .filter { it.length >= 2 && it !in ignored && !it.matches(Regex("MY\\d{2,4}")) }
            .toSet()
    }

    /**
     * Decides whether the catalog may block other profiles; any doubt returns false so blocking
     * stays advisory.
     */
    private fun shouldApplyHardBlocking(
        source: EcuPredictionSource,
        exact: VehicleEcuTrainingRecord?,
        implementedCandidates: List<PredictedEcuCandidate>,
        materiallyRelevantFamilies: List<EcuFamilyId>,
        recordCount: Int,
        majorityShare: Double,
        hasModelEvidence: Boolean
    ): Boolean {
        if (implementedCandidates.isEmpty()) return false
        // Ein exakter VIN darf nur mit hoher Zuweisungssicherheit und genau
        // einem ECU-Typ hart blockieren.
        if (source == EcuPredictionSource.EXACT_VIN && exact != null) {
            val exactTypes = exact.engineEcuTypes.distinct()
            val exactFamilies = exactTypes.mapNotNull(::mapCatalogEcuType).distinct()
            // Unlike confidenceWeight, this compares the confidence text without trimming it.
            return (exact.assignmentConfidence.equals("Hoch", ignoreCase = true) ||
                exact.assignmentConfidence.equals("High", ignoreCase = true)) &&
                exactTypes.size == 1 && exactFamilies.size <= 1
        }
        // Mehrere relevante Familien oder kein klares Mehrheitsergebnis:
        // keine harte Blockierung.
        if (materiallyRelevantFamilies.size > 1 || majorityShare < 0.95) return false
        // Three records suffice; two records suffice only with a known vehicle model.
        return recordCount >= 3 || (recordCount >= 2 && hasModelEvidence)
    }

    /**
     * High gives 3, medium 2, and any other or blank text 1, in either German or English.
     */
    private fun confidenceWeight(confidence: String): Int = when (confidence.trim().uppercase(Locale.US)) {
        "HOCH", "HIGH" -> 3
        "MITTEL", "MEDIUM" -> 2
        else -> 1
    }

    private fun calculatePredictionConfidence(
        source: EcuPredictionSource,
        exact: VehicleEcuTrainingRecord?,
        implementedCandidates: List<PredictedEcuCandidate>,
        recordCount: Int,
        majorityShare: Double
    ): Int {
        if (implementedCandidates.isEmpty()) return 0
        if (source == EcuPredictionSource.EXACT_VIN && exact != null) {
            // An exact record starts at 100, 92 or 75 by assignment confidence, and is capped at
            // 65 when it lists more than one distinct ECU type.
            val base = when (exact.assignmentConfidence.trim().uppercase(Locale.US)) {
                "HOCH", "HIGH" -> 100
                "MITTEL", "MEDIUM" -> 92
                else -> 75
            }
            return if (exact.engineEcuTypes.distinct().size <= 1) base else base.coerceAtMost(65)
        }
        // The tiers are checked in order; for example, 4 records with a share of 0.92 fail the
        // first tier and get 90.
        return when {
            recordCount >= 5 && majorityShare >= 0.95 -> 95
            recordCount >= 3 && majorityShare >= 0.90 -> 90
            recordCount >= 2 && majorityShare >= 0.80 -> 80
            majorityShare >= 0.65 -> 68
            else -> 55
        }
    }

    /**
     * Joins the calibration IDs, software IDs, ECU names and raw responses, uppercases them and
     * strips every non-alphanumeric character, including spaces, so that substring matching
     * ignores formatting.
     */
    private fun buildLiveSearchText(data: EcuIdentificationData): String =
        listOf(
            data.calibrationIds.joinToString(" "),
            data.softwareIds.joinToString(" "),
            data.ecuNames.joinToString(" "),
            data.rawResponses.joinToString(" ")
        ).joinToString(" ")
            .uppercase(Locale.US)
            .replace(Regex("[^A-Z0-9]+"), "")

    /**
     * Codes shorter than six characters, before or after normalisation, are ignored. "AB-123-45"
     * normalises to "AB12345" and matches if that text appears in the live string. The trimmed
     * uppercase code is returned, not the normalised one.
     */
    private fun matchingLiveEvidence(record: VehicleEcuTrainingRecord, normalizedLive: String): List<String> {
        if (normalizedLive.isBlank()) return emptyList()
        return (record.softwareIds + record.projectCodes)
            .map { it.trim().uppercase(Locale.US) }
            .filter { it.length >= 6 }
            .filter {
                val normalized = it.replace(Regex("[^A-Z0-9]+"), "")
                normalized.length >= 6 && normalizedLive.contains(normalized)
            }
            .toMutableSet()
            .toList()
    }

    /**
     * Reads the tenth VIN character against a 30-symbol table counted from 2001, so '1' is 2001,
     * 'A' is 2010 and 'Y' is 2030; '0', 'Z' and the letters missing from the table give null.
     */
    private fun decodeModelYear(vin: String): Int? {
        if (vin.length != 17) return null
        val codes = "123456789ABCDEFGHJKLMNPRSTVWXY"
        val index = codes.indexOf(vin[9])
        return if (index >= 0) 2001 + index else null
    }

    /**
     * Per-call accumulator for one catalog ECU type; it is filled while scanning the active
     * records and turned into a PredictedEcuCandidate afterwards.
     */
    internal data class MutableTypeAggregate(
        val ecuType: String,
        var weightedEvidence: Int = 0,
        var recordCount: Int = 0,
        val records: MutableList<VehicleEcuTrainingRecord> = mutableListOf(),
        val liveEvidence: MutableSet<String> = mutableSetOf()
    )
}
