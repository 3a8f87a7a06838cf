// Stand-in for androidx.compose.ui.platform's LocalContext: the context of the ComposeView being composed.
package androidx.compose.ui.platform

import android.content.Context
import androidx.compose.runtime.CompositionLocal

val LocalContext: CompositionLocal<Context> = CompositionLocal { it.context }
