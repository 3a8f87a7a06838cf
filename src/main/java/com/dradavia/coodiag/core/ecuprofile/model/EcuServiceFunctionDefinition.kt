/*
 * Describes one ECU service function with English and German names and descriptions, optional
 * start and stop command strings, and flags for confirmation, USB preference and availability.
 */
package com.dradavia.coodiag.core.ecuprofile.model

/**
 * Given only an id and names, a definition is disabled, needs confirmation, is not USB-preferred,
 * and has empty commands and descriptions.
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
) {
    /** The form the M3C definitions use: each one built this way is offered (enabled, not USB-preferred). */
    constructor(
        key: String, nameEn: String, nameDe: String, confirmationRequired: Boolean, writeAction: Boolean,
        sessionRequired: Boolean, startCommand: String = "", stopCommand: String = "",
        descriptionEn: String = "", descriptionDe: String = "",
    ) : this(key, nameEn, nameDe, startCommand, stopCommand, confirmationRequired, false, true, descriptionEn, descriptionDe)
}
