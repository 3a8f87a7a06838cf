/*
 * Pairs one special value's title with its text, both plain strings.
 */
package com.dradavia.coodiag.ui.screens.report

internal data class ReportSpecialValuePresentation(
    val title: String,
    val value: String
)
