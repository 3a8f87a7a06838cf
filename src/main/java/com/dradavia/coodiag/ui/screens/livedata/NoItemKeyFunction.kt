/*
 * A key function that ignores its argument and always returns null.
 */
package com.dradavia.coodiag.ui.screens.livedata

private object NoItemKeyFunction : (Any) -> Nothing? {
    override fun invoke(value: Any): Nothing? = null
}
