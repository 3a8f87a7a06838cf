/*
 * Holds three read-strategy text notes: one before MY24, one for MY24 onward, and a QDT rule.
 */
package com.dradavia.coodiag.core.ecuprofile.ktm

data class KtmReadStrategyNote(
    val priorToMy24: String,
    val my24Plus: String,
    val qdtRule: String,
)
