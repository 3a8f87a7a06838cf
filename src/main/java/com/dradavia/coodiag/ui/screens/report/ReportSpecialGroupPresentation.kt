/*
 * Collects a titled list of special values for the report screen.
 */
package com.dradavia.coodiag.ui.screens.report

internal data class ReportSpecialGroupPresentation(
    val title: String,
    val values: List<ReportSpecialValuePresentation>
)
