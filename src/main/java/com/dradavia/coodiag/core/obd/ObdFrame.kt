package com.dradavia.coodiag.core.obd

/**
 * negativeCode defaults to empty, so frames that are not negative can leave it out.
 */
data class ObdFrame(
    val rawHex: String,
    val serviceId: String,
    val isNegative: Boolean,
    val negativeCode: String = ""
) {
    /**
     * The JVM form of the default-arguments constructor, as the Java code calls it: a set bit n of
     * [mask] gives parameter n its default, as Kotlin's own synthetic constructor does.
     */
    constructor(rawHex: String, serviceId: String, isNegative: Boolean, negativeCode: String?, mask: Int, marker: Nothing?) :
        this(rawHex, serviceId, isNegative, if (mask and (1 shl 3) != 0) "" else negativeCode!!)
}
