/*
 * Produces the lazy-list item lambda that draws each LiveDataValue row followed by a divider.
 */
package com.dradavia.coodiag.ui.screens.livedata

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dradavia.coodiag.core.livedata.LiveDataValue

fun LiveDataRowItemContent(
    items: List<LiveDataValue>,
    isEnglish: Boolean,
): @Composable LazyItemScope.(Int) -> Unit {
    return { index ->
        val value = items[index]
        LiveDataRow(value, isEnglish)
        // Drawn after every row, the last included, so the list ends with a divider.
        DividerLine()
    }
}
