// Stand-in for androidx.activity.compose.BackHandler: while enabled, a back press runs onBack (the
// stand-in ComposeActivity asks its ComposeView for the innermost handler of the last pass).
package androidx.activity.compose

import unnamed.ComposerImpl

fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    if (enabled) ComposerImpl.requireCurrent().backHandlers.add(onBack)
}
