package com.dradavia.coodiag.core.ecuprofile.profiles.mse9

/**
 * byteIndex may be null; bitMask defaults to null when not given.
 */
internal data class Mse9CanSignalDefinition(
    val canId: String,
    val byteIndex: Int?,
    val bitMask: String? = null,
    val nameEn: String,
    val nameDe: String,
    val confidence: String,
    val note: String
) {
    /**
     * The JVM form of the default-arguments constructor, as the Java code calls it: a set bit n of
     * [mask] gives parameter n its default, as Kotlin's own synthetic constructor does.
     */
    constructor(
        canId: String, byteIndex: Int?, bitMask: String?, nameEn: String, nameDe: String, confidence: String, note: String,
        mask: Int, marker: Nothing?
    ) : this(canId, byteIndex, if (mask and (1 shl 2) != 0) null else bitMask, nameEn, nameDe, confidence, note)
}
