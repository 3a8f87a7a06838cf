/*
 * Holds one blocked service's identifier, name, expected negative response and reason as strings.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.m3c

data class M3cBlockedServiceDefinition(
    val sid: String,
    val serviceName: String,
    val expectedNegativeResponse: String,
    val reason: String,
)
