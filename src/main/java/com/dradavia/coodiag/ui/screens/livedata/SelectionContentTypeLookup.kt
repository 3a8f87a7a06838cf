/*
 * Adapts a per-PID content-type function to the index-based form a lazy list expects.
 */
package com.dradavia.coodiag.ui.screens.livedata

import com.dradavia.coodiag.core.livedata.LiveDataPid

fun SelectionContentTypeLookup(
    contentType: (LiveDataPid) -> Any?,
    items: List<LiveDataPid>,
): (Int) -> Any? {
    return { index -> contentType(items[index]) }
}
