package com.dradavia.coodiag.core.ecuprofile.model

/**
 * A new definition is disabled and needs confirmation unless told otherwise, and its commands
 * default to empty.
 */
data class EcuServiceFunctionDefinition(
    val id: String,
    val nameEn: String,
    val nameDe: String,
    val startCommand: String = "",
    val stopCommand: String = "",
    val requiresConfirmation: Boolean = true,
    val usbPreferred: Boolean = false,
    val enabled: Boolean = false,
    val descriptionEn: String = "",
    val descriptionDe: String = "",
)
