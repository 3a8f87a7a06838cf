/*
 * Describes what a transport offers: type, display name, protocols, and optional access flags that
 * all default to false.
 */
package com.dradavia.coodiag.core.transport

data class DiagnosticTransportCapabilities(
    val transportType: DiagnosticTransportType,
    val displayName: String,
    val protocols: Set<DiagnosticProtocol>,
    val supportsRawCan: Boolean = false,
    val supportsIsoTp: Boolean = false,
    val supportsKLine: Boolean = false,
    val supportsJ2534LikeAccess: Boolean = false,
    val notes: List<String> = emptyList(),
)
