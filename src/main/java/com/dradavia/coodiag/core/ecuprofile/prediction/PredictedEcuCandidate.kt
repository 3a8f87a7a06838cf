package com.dradavia.coodiag.core.ecuprofile.prediction

import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId

data class PredictedEcuCandidate(
    val catalogEcuType: String,
    val familyId: EcuFamilyId? = null,
    val weightedEvidence: Int = 0,
    val recordCount: Int = 0,
    val liveEvidence: List<String> = emptyList(),
    val hasImplementedProfile: Boolean = false,
)
