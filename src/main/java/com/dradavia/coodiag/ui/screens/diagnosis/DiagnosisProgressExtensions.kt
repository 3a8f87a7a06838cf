/*
 * Runs the manager's full diagnosis and reports progress around it through two awaited callbacks:
 * a localized "reading" message before the run, then an outcome message carrying the result as its
 * partial result. Any locale whose language is not "en" gets German text.
 */
package com.dradavia.coodiag.ui.screens.diagnosis

import com.dradavia.coodiag.core.diagnosis.GenericObdDiagnosticManager
import com.dradavia.coodiag.core.diagnosis.GenericObdDiagnosticProgress
import com.dradavia.coodiag.core.diagnosis.GenericObdDiagnosticResult
import java.util.Locale

/**
 * Because onProgress suspends and is awaited, a slow callback delays both the diagnosis start and
 * the return of the result.
 */
suspend fun GenericObdDiagnosticManager.runGenericDiagnosisProgressive(
    onProgress: suspend (GenericObdDiagnosticProgress) -> Unit,
    isEnglish: Boolean = Locale.getDefault().language == "en",
): GenericObdDiagnosticResult {
    // Picks the English or German text depending on the language flag
    fun localize(isEnglish: Boolean, english: String, german: String): String {
        if (isEnglish) {
            return english
        }
        return german
    }

    onProgress(
        GenericObdDiagnosticProgress(
            message = localize(
                isEnglish = isEnglish,
                english = "Reading ECU data...",
                german = "ECU-Daten werden gelesen...",
            ),
        ),
    )
    val result = runFullDiagnosis()
    onProgress(
        GenericObdDiagnosticProgress(
            message = result.success.let {
                if (it) {
                    localize(
                        isEnglish = isEnglish,
                        english = "Diagnosis completed",
                        german = "Diagnose abgeschlossen",
                    )
                } else {
                    // A failed result's own errorMessage wins; only when it is null does the
                    // generic localized failure text appear.
                    result.errorMessage ?: localize(
                        isEnglish = isEnglish,
                        english = "Diagnosis failed",
                        german = "Diagnose fehlgeschlagen",
                    )
                }
            },
            partialResult = result,
        ),
    )
    return result
}
