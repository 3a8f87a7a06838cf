/*
 * Records one request and reply exchange along with its classified status, and derives flags that
 * tell a usable positive reply apart from any reply at all.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.keihin4t

data class KeihinKwpResponse(
    val request: String,
    val raw: String,
    val compactHex: String,
    val positivePrefix: String? = null,
    val status: KeihinKwpResponseStatus = KeihinKwpResponseStatus.UNEXPECTED_RESPONSE,
    val negativeResponseCode: String? = null,
    val durationMs: Long = 0,
    val validatedFrame: ValidatedKwpFrame? = null,
) {
    /**
     * A POSITIVE status with no parsed prefix still counts as not positive.
     */
    val positive: Boolean get() = status == KeihinKwpResponseStatus.POSITIVE && positivePrefix != null
    /**
     * True for a validated frame or any of the listed negative statuses, so negative replies count
     * as the ECU answering, while the default UNEXPECTED_RESPONSE with no frame gives false.
     */
    val ecuResponded: Boolean
        get() = positive || validatedFrame != null ||
            status == KeihinKwpResponseStatus.NEGATIVE_RESPONSE ||
            status == KeihinKwpResponseStatus.SERVICE_NOT_SUPPORTED ||
            status == KeihinKwpResponseStatus.SUBFUNCTION_NOT_SUPPORTED ||
            status == KeihinKwpResponseStatus.CONDITIONS_NOT_CORRECT ||
            status == KeihinKwpResponseStatus.SECURITY_ACCESS_DENIED_OR_REQUIRED
}
