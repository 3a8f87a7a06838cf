/*
 * Toggles a PID key from its current state: selected keys are removed, and unselected ones are
 * added only while canAdd is true.
 */
package com.dradavia.coodiag.ui.screens.livedata

import androidx.compose.runtime.MutableState

internal fun PidToggleSelection(
    checked: Boolean,
    pidKey: String,
    canAdd: Boolean,
    tempSelection: MutableState<Set<String>>,
) {
    tempSelection.value =
        when {
            checked -> tempSelection.value - pidKey
            canAdd -> tempSelection.value + pidKey
            else -> tempSelection.value
        }
}
