/*
 * Holds training records plus lookup maps keyed by VIN hash and prefix-year.
 */
package com.dradavia.coodiag.core.ecuprofile.prediction

data class VehicleEcuCatalogSnapshot(
    val records: List<VehicleEcuTrainingRecord>,
    val byVinHash: Map<String, VehicleEcuTrainingRecord>,
    val byPrefixYear: Map<String, List<VehicleEcuTrainingRecord>>
)
