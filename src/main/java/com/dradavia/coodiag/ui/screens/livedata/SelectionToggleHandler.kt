/*
 * Makes a checkbox callback that receives the requested new state: false removes the key, true
 * adds it only while canAdd holds, and otherwise the set is left unchanged.
 */
package com.dradavia.coodiag.ui.screens.livedata

import androidx.compose.runtime.MutableState

internal fun SelectionToggleHandler(
    pidKey: String,
    canAdd: Boolean,
    tempSelection: MutableState<Set<String>>,
): (Boolean) -> Unit {
    return { checked: Boolean ->
        tempSelection.value =
            when {
                !checked -> tempSelection.value - pidKey
                canAdd -> tempSelection.value + pidKey
                else -> tempSelection.value
            }
    }
}
