/*
 * Holds the settings of one KWP2000 fast-wakeup access path over K-Line and renders them as
 * readable report lines. The constructor defaults to OBD pin 7, 10400 baud and start byte 81. The
 * start byte and the addresses are stored as text, and toReportText prints each one after a 0x
 * prefix.
 */
package com.dradavia.coodiag.core.kwp

data class KwpFastWakeupProfile(
  val profileId: String,
  val displayName: String,
  val line: String = "K-Line",
  val obdPin: Int = 7,
  val baudRate: Int = 10400,
  val protocol: String = "ISO 14230-3 on ISO 14230-2 / KWP2000",
  val wakeupType: String = "FastWakeUp",
  val startByte: String = "81",
  val testerSourceAddress: String,
  val ecuTargetAddress: String,
  val functionalTargetAddress: String,
  val positiveIdentityServices: List<String>,
  val negativeDoNotTreatAsEngineEcu: List<String> = emptyList(),
  val notes: List<String> = emptyList()
) {
  /**
   * Lines are joined with newline, so the text has no trailing newline.
   */
  fun toReportText(): String = buildList {
    add("Access path: $displayName")
    add("Line: $line / OBD pin $obdPin")
    add("Baud: $baudRate")
    add("Protocol: $protocol")
    add("Wakeup: $wakeupType / start 0x$startByte")
    add("Tester source: 0x$testerSourceAddress")
    add("ECU target: 0x$ecuTargetAddress")
    add("Functional target: 0x$functionalTargetAddress")
    // Each list adds a line only when it is non-empty, and each note gets its own line.
    if (positiveIdentityServices.isNotEmpty()) {
      add("Identity/read probes: ${positiveIdentityServices.joinToString(", ")}")
    }
    if (negativeDoNotTreatAsEngineEcu.isNotEmpty()) {
      add("Do not accept as EMS: ${negativeDoNotTreatAsEngineEcu.joinToString(", ")}")
    }
    notes.forEach { add("Note: $it") }
  }.joinToString("\n")
}
