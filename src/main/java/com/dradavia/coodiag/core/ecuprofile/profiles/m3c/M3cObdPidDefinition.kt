package com.dradavia.coodiag.core.ecuprofile.profiles.m3c

/** OBD PID candidate. The request is the mode followed by the PID. */
data class M3cObdPidDefinition(
    val mode: String,
    val pid: String,
    val key: String,
    val nameEn: String,
    val nameDe: String,
    val bytes: Int,
    val unit: String? = "",
    val scaling: String = "",
    val category: String = "OBD",
    val report: Boolean = true
) {
    /**
     * Plain concatenation with no separator or validation: mode "01" and pid "0D" give "010D".
     */
    val request: String get() = mode + pid
}
