/*
 * Groups four text fields that describe one diagnosable ECU type and holds no logic.
 */
package com.dradavia.coodiag.core.ecuprofile.ktm

data class KtmDiagnosisEcuType(
    val manufacturerGroup: String,
    val ecuIdent: String,
    val diagnosisName: String,
    val qdtNote: String,
)
