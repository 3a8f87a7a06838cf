/*
 * Builds the row lambda for a lazy list of selectable PIDs, each row showing a checkbox and a
 * localized name that edit a shared draft selection set. Keys are uppercased PID strings. Both the
 * checkbox and a tap on the whole row write a new set to tempSelection, and that write recomposes
 * the rows that read it, so the limit check stays current.
 */
package com.dradavia.coodiag.ui.screens.livedata

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dradavia.coodiag.core.livedata.LiveDataPid
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import java.util.Locale

fun PidSelectionItemContent(
    items: List<LiveDataPid>,
    maxSelection: Int?,
    tempSelection: MutableState<Set<String>>,
    isEnglish: Boolean,
): @Composable LazyItemScope.(Int) -> Unit {
    return { index ->
        val pid = items[index]
        // Locale.US keeps the case mapping independent of the device locale, so the same PID
        // always gives the same key for the set lookup.
        val pidKey = pid.pid.uppercase(Locale.US)
        val isSelected = pidKey in tempSelection.value
        // Once the limit is reached, only already selected PIDs stay toggleable
        val canAdd = maxSelection == null || tempSelection.value.size < maxSelection
        // With maxSelection 3 and three keys selected, canAdd is false, so unselected rows are
        // disabled and grey while selected rows stay enabled and can still be cleared; a null
        // maxSelection means no limit.
        val isEnabled = isSelected || canAdd
        val onToggle =
            remember(tempSelection, pidKey, canAdd) {
                SelectionToggleHandler(pidKey, canAdd, tempSelection)
            }
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable(enabled = isEnabled) {
                        // Passes the current state, so a selected key is removed; the checkbox
                        // path instead receives the new checked value.
                        PidToggleSelection(
                            checked = isSelected,
                            pidKey = pidKey,
                            canAdd = canAdd,
                            tempSelection = tempSelection,
                        )
                    }.padding(vertical = 3.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Checkbox(
                checked = isSelected,
                onCheckedChange = onToggle,
                modifier = Modifier.size(34.dp),
                enabled = isEnabled,
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = localizedPidName(pid, isEnglish),
                color = if (isEnabled) TextBlack else TextGrey,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = AppFont,
            )
        }
    }
}
