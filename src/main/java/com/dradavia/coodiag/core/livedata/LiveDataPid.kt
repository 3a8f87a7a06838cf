package com.dradavia.coodiag.core.livedata

/**
 * Only mode and unit have defaults: "01" and empty.
 */
data class LiveDataPid(
  val pid: String,
  val mode: String = "01",
  val nameEn: String,
  val nameDe: String,
  val unit: String = "",
  val bytesRequired: Int,
  val decoder: LiveDataDecoder
)
