/*
 * Builds an index-to-content-type function for a lazy list by applying contentType to
 * items[index].
 */
package com.dradavia.coodiag.ui.screens.livedata

import com.dradavia.coodiag.core.livedata.LiveDataValue

fun LiveDataContentTypeLookup(
    contentType: (LiveDataValue) -> Any?,
    items: List<LiveDataValue>,
): (Int) -> Any? {
    return { index -> contentType(items[index]) }
}
