/*
 * Carries one trouble code's status, code and description as display strings.
 */
package com.dradavia.coodiag.ui.screens.report

internal data class ReportDtcPresentation(
    val status: String,
    val code: String,
    val description: String
)
