// Stand-in for the androidx.compose.material3 elements the screens use: Text (a TextView), TextButton (a
// clickable row), Checkbox (a CheckBox) and AlertDialog (a card over the whole screen, in the same view tree).
package androidx.compose.material3

import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.emitLayout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.node.MeasurePolicy
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import unnamed.ComposerImpl

private val DefaultTextColor = Color(0xFF1C1B1F)
private val DialogScrim = Color(0x99000000)
private val DialogSurface = Color(0xFFF3EDF7)

/**
 * fontStyle, textDecoration, lineHeight, minLines and onTextLayout are ignored here, unlike
 * Compose, which applies or calls them.
 */
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontStyle: Any? = null,
    fontWeight: FontWeight? = null,
    fontFamily: FontFamily? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textDecoration: Any? = null,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    onTextLayout: ((Any) -> Unit)? = null
) {
    val node = LayoutNode()
    node.modifier = modifier
    node.viewFactory = { context ->
        TextView(context).apply {
            this.text = text
            setTextColor((if (color == Color.Unspecified) DefaultTextColor else color).argb.toInt())
            if (!fontSize.value.isNaN()) setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize.value)
            val bold = (fontWeight?.weight ?: 400) >= 600
            typeface = Typeface.create(fontFamily?.typeface ?: Typeface.DEFAULT, if (bold) Typeface.BOLD else Typeface.NORMAL)
            // Letter spacing is dropped when no fontSize is given, whereas Compose applies it with
            // the default size.
            if (!letterSpacing.value.isNaN() && !fontSize.value.isNaN() && fontSize.value > 0f) this.letterSpacing = letterSpacing.value / fontSize.value
            gravity = when (textAlign) {
                TextAlign.Center -> Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                TextAlign.End, TextAlign.Right -> Gravity.END or Gravity.CENTER_VERTICAL
                else -> Gravity.START or Gravity.CENTER_VERTICAL
            }
            if (maxLines != Int.MAX_VALUE) this.maxLines = maxLines
            if (overflow == TextOverflow.Ellipsis) ellipsize = TextUtils.TruncateAt.END
            setHorizontallyScrolling(!softWrap)
        }
    }
    ComposerImpl.requireCurrent().emit(node)
}

fun TextButton(onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true, content: RowScope.() -> Unit) {
    Row(
        modifier = modifier.clickable(enabled = enabled, onClick = onClick).padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
        content = content
    )
}

fun Checkbox(checked: Boolean, onCheckedChange: ((Boolean) -> Unit)?, modifier: Modifier = Modifier, enabled: Boolean = true) {
    val node = LayoutNode()
    node.modifier = modifier
    node.viewFactory = { context ->
        CheckBox(context).apply {
            isChecked = checked
            isEnabled = enabled && onCheckedChange != null
            // The Android CheckBox flips its own mark on a click before the callback, unlike
            // Compose, where the box keeps showing the passed value until the caller recomposes
            // with a new one.
            setOnCheckedChangeListener { _, value -> onCheckedChange?.invoke(value) }
        }
    }
    ComposerImpl.requireCurrent().emit(node)
}

/** The indeterminate indicator, an Android ProgressBar in its own colours. */
fun CircularProgressIndicator(modifier: Modifier = Modifier, color: Color, strokeWidth: Dp) {
    val node = LayoutNode()
    node.modifier = modifier
    // color and strokeWidth are ignored here, unlike Compose, which draws with them.
    node.viewFactory = { context -> ProgressBar(context).apply { isIndeterminate = true } }
    ComposerImpl.requireCurrent().emit(node)
}

/** Shown over the whole screen: the node goes to the root of the composition, above the screen's views. */
fun AlertDialog(
    onDismissRequest: () -> Unit,
    confirmButton: () -> Unit,
    modifier: Modifier = Modifier,
    dismissButton: (() -> Unit)? = null,
    icon: (() -> Unit)? = null,
    title: (() -> Unit)? = null,
    text: (() -> Unit)? = null
) {
    val composer = ComposerImpl.requireCurrent()
    val overlay = LayoutNode()
    overlay.overlay = true
    overlay.measurePolicy = MeasurePolicy(MeasurePolicy.BOX, Gravity.CENTER)
    // Only a click on the scrim calls onDismissRequest here, whereas Compose's AlertDialog also
    // calls it on the back button.
    overlay.modifier = Modifier.fillMaxSize().background(DialogScrim).clickable(onClick = onDismissRequest)
    composer.startGroup(ComposerImpl.callSite())
    composer.startNode()
    composer.root.children.add(overlay)
    composer.withNode(overlay) {
        Column(modifier.align(Gravity.CENTER).fillMaxWidth().padding(horizontal = 24.dp).background(DialogSurface, RoundedCornerShape(28.dp)).padding(24.dp)) {
            icon?.invoke()
            title?.let { Box { it() }; Spacer(Modifier.height(16.dp)) }
            text?.let { Box { it() }; Spacer(Modifier.height(24.dp)) }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                dismissButton?.invoke()
                confirmButton()
            }
        }
    }
    composer.endGroup()
    composer.endGroup()
}

private fun Modifier.align(gravity: Int): Modifier = then(androidx.compose.ui.ModifierElements.Align(gravity))
