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
) {
  /**
   * The JVM form of the default-arguments constructor, as the Java code calls it: a set bit n of
   * [mask] gives parameter n its default, as Kotlin's own synthetic constructor does.
   */
  constructor(
    pid: String, mode: String?, nameEn: String, nameDe: String, unit: String?, bytesRequired: Int,
    decoder: LiveDataDecoder, mask: Int, marker: Nothing?
  ) : this(
    pid, if (mask and (1 shl 1) != 0) "01" else mode!!, nameEn, nameDe,
    if (mask and (1 shl 4) != 0) "" else unit!!, bytesRequired, decoder
  )
}
