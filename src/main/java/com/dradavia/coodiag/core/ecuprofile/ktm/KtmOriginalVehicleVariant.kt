/*
 * Pairs a vehicle variant code and its display text with a read-strategy text.
 */
package com.dradavia.coodiag.core.ecuprofile.ktm

data class KtmOriginalVehicleVariant(
    val code: String,
    val displayText: String,
    val readStrategy: String,
)
