/*
 * Maps each list index to the key of the PID at that index.
 */
package com.dradavia.coodiag.ui.screens.livedata

import com.dradavia.coodiag.core.livedata.LiveDataPid

fun SelectionKeyLookup(
    key: (LiveDataPid) -> Any,
    items: List<LiveDataPid>,
): (Int) -> Any {
    return { index -> key(items[index]) }
}
