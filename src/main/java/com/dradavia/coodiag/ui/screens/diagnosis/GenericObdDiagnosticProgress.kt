package com.dradavia.coodiag.ui.screens.diagnosis

import com.dradavia.coodiag.core.diagnosis.GenericObdDiagnosticResult

/**
 * Progresso do diagnóstico OBD-II genérico.
 *
 * - [message]: descrição do que o app está fazendo no momento.
 * - [partialResult]: snapshot parcial do resultado em construção. Pode ser nulo.
 */
data class GenericObdDiagnosticProgress(
    val message: String,
    val partialResult: GenericObdDiagnosticResult? = null
)
