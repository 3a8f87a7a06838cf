/*
 * Carries a status message, an optional partial result and a completion flag.
 */
package com.dradavia.coodiag.core.diagnosis

data class GenericObdDiagnosticProgress(
    val message: String,
    val partialResult: GenericObdDiagnosticResult? = null,
    val complete: Boolean = false
)
