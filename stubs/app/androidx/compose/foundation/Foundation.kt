// Stand-in for androidx.compose.foundation: background, clickable and scrolling modifiers.
package androidx.compose.foundation

import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.ModifierElements
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape

fun Modifier.background(color: Color, shape: Shape = RectangleShape): Modifier =
    then(ModifierElements.Background(color.argb, shape.cornerRadius))

fun Modifier.clickable(enabled: Boolean = true, onClickLabel: String? = null, onClick: () -> Unit): Modifier =
    then(ModifierElements.Clickable(enabled, onClick))

class ScrollState(initial: Int) {
    var value: Int = initial
}

fun rememberScrollState(initial: Int = 0): ScrollState = remember { ScrollState(initial) }

/**
 * Ignores state and enabled; in Compose, state holds the scroll position and false enabled blocks
 * scrolling.
 */
fun Modifier.verticalScroll(state: ScrollState, enabled: Boolean = true): Modifier = then(ModifierElements.VerticalScroll)
fun Modifier.horizontalScroll(state: ScrollState, enabled: Boolean = true): Modifier = then(ModifierElements.HorizontalScroll)
