/*
 * One service-history record; every field is text, defaulting to empty.
 */
package com.dradavia.coodiag.core.manufacturer

data class ManufacturerServiceEntry(
    val date: String = "",
    val action: String = "",
    val dealer: String = "",
    val mileage: String = ""
)
