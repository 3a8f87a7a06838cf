/*
 * Carries a decoded VIN with its WMI and manufacturer, plus optional hints that default to empty
 * or false.
 */
package com.dradavia.coodiag.core.vehicle

data class DecodedVinInfo(
    val vin: String,
    val wmi: String,
    val manufacturer: String,
    val brandHint: String,
    val countryHint: String = "",
    val vehicleTypeHint: String = "",
    val possibleMotorcycle: Boolean = false,
)
