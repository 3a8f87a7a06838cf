/*
 * Immutable record of how an ECU was reached and identified: its init mode, family and variant
 * ids, and optional identity details.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.keihin4t

import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId
import com.dradavia.coodiag.core.ecuprofile.EcuVariantId

/**
 * Only mode, familyId and variantId are required; text fields default to empty strings, sets and
 * map to empty, KWP addresses to null.
 */
data class KtmKeihinDetection(
    val mode: KeihinKwpInitMode,
    val familyId: EcuFamilyId,
    val variantId: EcuVariantId,
    val vin: String = "",
    val vehicleName: String = "",
    val modelName: String = "",
    val diagnosticToolId: String = "",
    val ustRevision: String = "",
    val positiveRequests: Set<String> = emptySet(),
    val liveRequests: Set<String> = emptySet(),
    val kwpTargetAddress: Int? = null,
    val kwpSourceAddress: Int? = null,
    val identityRaw: Map<String, String> = emptyMap(),
)
