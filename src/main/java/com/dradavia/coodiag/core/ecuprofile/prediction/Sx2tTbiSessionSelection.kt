/*
 * Records whether a session's ECU profile selection is active, where it came from, and the vehicle
 * data, confidence and reasons behind it.
 */
package com.dradavia.coodiag.core.ecuprofile.prediction

data class Sx2tTbiSessionSelection(
    val active: Boolean = false,
    val source: Sx2tTbiSelectionSource = Sx2tTbiSelectionSource.NONE,
    val vin: String = "",
    val vehicleModel: String = "",
    val modelYear: Int? = null,
    val predictionConfidence: Int = 0,
    val expectedEcuTypes: List<String> = emptyList(),
    val reasons: List<String> = emptyList()
) {
    /**
     * True only for an active selection not made in Settings, so both NONE and manual() give
     * false.
     */
    val automatic: Boolean
        get() = active && source != Sx2tTbiSelectionSource.MANUAL_SETTINGS

    companion object {
        val NONE = Sx2tTbiSessionSelection()

        fun manual(): Sx2tTbiSessionSelection = Sx2tTbiSessionSelection(
            active = true,
            source = Sx2tTbiSelectionSource.MANUAL_SETTINGS,
            reasons = listOf("KTM SX 2T TBI was selected manually in Settings")
        )
    }
}
