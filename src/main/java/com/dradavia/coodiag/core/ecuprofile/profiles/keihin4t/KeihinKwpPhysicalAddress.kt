/*
 * Holds a KWP target and tester address pair, with the response source defaulting to the target,
 * and renders them as a compact hex label.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.keihin4t

data class KeihinKwpPhysicalAddress(
    val ecuTarget: Int,
    val testerSource: Int,
    val ecuResponseSource: Int = ecuTarget,
    val profileLabel: String = "",
) {
    val label: String
        get() = buildString {
            append("%02X/%02X".format(ecuTarget, testerSource))
            // For example, target 0x11, tester 0xF1 and response 0x12 give "11/F1 resp=12", while
            // equal sources leave out the suffix.
            if (ecuResponseSource != ecuTarget) append(" resp=%02X".format(ecuResponseSource))
            if (profileLabel.isNotBlank()) append(" [$profileLabel]")
        }
}
