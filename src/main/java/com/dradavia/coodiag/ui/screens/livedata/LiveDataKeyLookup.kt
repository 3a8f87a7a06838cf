/*
 * Turns a per-value key function into an index-based key lookup over items.
 */
package com.dradavia.coodiag.ui.screens.livedata

import com.dradavia.coodiag.core.livedata.LiveDataValue

fun LiveDataKeyLookup(key: (LiveDataValue) -> Any, items: List<LiveDataValue>): (Int) -> Any {
    return { index -> key(items[index]) }
}
