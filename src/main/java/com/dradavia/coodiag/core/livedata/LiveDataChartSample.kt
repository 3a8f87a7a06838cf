/*
 * Holds one PID value at a millisecond timestamp, with German and English names.
 */
package com.dradavia.coodiag.core.livedata

data class LiveDataChartSample(
  val timestampMs: Long,
  val pid: String,
  val nameDe: String,
  val nameEn: String,
  val value: Double,
  val unit: String
)
