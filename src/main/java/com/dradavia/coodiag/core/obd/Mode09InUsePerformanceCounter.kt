/*
 * Holds one counter under a key, with English and German labels and an integer value.
 */
package com.dradavia.coodiag.core.obd

data class Mode09InUsePerformanceCounter(
    val key: String,
    val nameEn: String,
    val nameDe: String,
    val value: Int
)
