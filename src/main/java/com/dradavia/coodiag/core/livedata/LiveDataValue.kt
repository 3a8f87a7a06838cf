package com.dradavia.coodiag.core.livedata

/**
 * UI-fertige Live-Data-Repräsentation eines Messwerts.
 */
data class LiveDataValue(
    val pid: String,
    val nameEn: String,
    val nameDe: String,
    val value: String,
    val unit: String,
    val rawResponse: String,
    val supported: Boolean = true,
    val timestampMs: Long = 0L,
    val chartSamples: List<LiveDataChartSample> = emptyList(),
)
