/*
 * Pairs a sent request with its reply as text and bytes, positivity and error.
 */
package com.dradavia.coodiag.core.transport

data class DiagnosticResponse(
    val request: DiagnosticRequest,
    val rawText: String = "",
    val rawBytes: ByteArray = byteArrayOf(),
    val isPositive: Boolean = true,
    val errorMessage: String? = null,
    val transportName: String = "",
)
