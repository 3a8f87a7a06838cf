// Stand-in for androidx.compose.runtime.saveable.rememberSaveable: remembered while the inputs stay the same
// (no saved-state registry here).
package androidx.compose.runtime.saveable

import androidx.compose.runtime.remember

fun <T : Any> rememberSaveable(vararg inputs: Any?, init: () -> T): T = remember(*inputs, calculation = init)
