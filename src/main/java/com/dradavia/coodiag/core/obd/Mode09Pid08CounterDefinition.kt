/*
 * Pairs a counter key with English and German labels, and carries no value; it is visible only
 * inside this module.
 */
package com.dradavia.coodiag.core.obd

internal data class Mode09Pid08CounterDefinition(
    val key: String,
    val nameEn: String,
    val nameDe: String
)
