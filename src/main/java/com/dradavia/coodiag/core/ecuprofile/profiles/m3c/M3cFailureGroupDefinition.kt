/*
 * Holds one failure group's id, English and German names and category as strings.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.m3c

data class M3cFailureGroupDefinition(
    val id: String,
    val nameEn: String,
    val nameDe: String,
    val category: String,
)
