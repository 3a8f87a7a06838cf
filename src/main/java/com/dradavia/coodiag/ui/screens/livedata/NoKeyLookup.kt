/*
 * Supplies a lookup that ignores its argument and always yields null.
 */
package com.dradavia.coodiag.ui.screens.livedata

fun NoKeyLookup(): (Any?) -> Any? {
    return { null }
}
