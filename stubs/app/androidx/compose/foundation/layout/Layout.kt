// Stand-in for androidx.compose.foundation.layout: Column, Row, Box, Spacer, Arrangement, the scopes and
// the size and padding modifiers, emitting stand-in LayoutNodes.
package androidx.compose.foundation.layout

import android.view.Gravity
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ModifierElements
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.node.MeasurePolicy
import androidx.compose.ui.unit.Dp
import unnamed.ComposerImpl

/** Arrangement: the gravity along the main axis, and the gap between children (dp). */
open class Arrangement(val gravity: Int, val spacing: Float = 0f) {
    interface Vertical
    interface Horizontal
    class HorizontalOrVertical(gravity: Int, spacing: Float = 0f) : Arrangement(gravity, spacing), Vertical, Horizontal

    companion object {
        val Top = HorizontalOrVertical(Gravity.TOP)
        val Bottom = HorizontalOrVertical(Gravity.BOTTOM)
        val Start = HorizontalOrVertical(Gravity.START)
        val End = HorizontalOrVertical(Gravity.END)
        val Center = HorizontalOrVertical(Gravity.CENTER)
        /**
         * SpaceBetween, SpaceAround and SpaceEvenly are plain gravities with no gap here, unlike
         * Compose, which spreads the free space between or around the children.
         */
        val SpaceBetween = HorizontalOrVertical(0)
        val SpaceAround = HorizontalOrVertical(Gravity.CENTER)
        val SpaceEvenly = HorizontalOrVertical(Gravity.CENTER)
        fun spacedBy(space: Dp): HorizontalOrVertical = HorizontalOrVertical(0, space.value)
    }
}

interface ColumnScope {
    fun Modifier.weight(weight: Float, fill: Boolean = true): Modifier = then(ModifierElements.Weight(weight, fill))
    fun Modifier.align(alignment: Alignment.Horizontal): Modifier = then(ModifierElements.Align(alignment.gravity))
}

interface RowScope {
    fun Modifier.weight(weight: Float, fill: Boolean = true): Modifier = then(ModifierElements.Weight(weight, fill))
    fun Modifier.align(alignment: Alignment.Vertical): Modifier = then(ModifierElements.Align(alignment.gravity))
}

interface BoxScope {
    fun Modifier.align(alignment: Alignment): Modifier = then(ModifierElements.Align(alignment.gravity))
    fun Modifier.matchParentSize(): Modifier = fillMaxSize()
}

private object ColumnScopeInstance : ColumnScope
private object RowScopeInstance : RowScope
private object BoxScopeInstance : BoxScope

/** Emits a layout node with [policy] and [modifier] and composes [content] as its children. */
fun emitLayout(policy: MeasurePolicy, modifier: Modifier, content: () -> Unit) {
    val composer = ComposerImpl.requireCurrent()
    val node = LayoutNode()
    node.measurePolicy = policy
    node.modifier = modifier
    composer.emitNode(ComposerImpl.callSite(), node, content)
}

fun Column(
    modifier: Modifier = Modifier,
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    content: ColumnScope.() -> Unit
) {
    val arrangement = verticalArrangement as Arrangement
    emitLayout(MeasurePolicy(MeasurePolicy.COLUMN, arrangement.gravity or horizontalAlignment.gravity, arrangement.spacing), modifier) {
        ColumnScopeInstance.content()
    }
}

fun Row(
    modifier: Modifier = Modifier,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    verticalAlignment: Alignment.Vertical = Alignment.Top,
    content: RowScope.() -> Unit
) {
    val arrangement = horizontalArrangement as Arrangement
    emitLayout(MeasurePolicy(MeasurePolicy.ROW, arrangement.gravity or verticalAlignment.gravity, arrangement.spacing), modifier) {
        RowScopeInstance.content()
    }
}

/**
 * propagateMinConstraints is ignored, unlike Compose, which passes the Box's minimum size on to
 * its children when it is true.
 */
fun Box(modifier: Modifier = Modifier, contentAlignment: Alignment = Alignment.TopStart, propagateMinConstraints: Boolean = false, content: BoxScope.() -> Unit = {}) {
    emitLayout(MeasurePolicy(MeasurePolicy.BOX, contentAlignment.gravity), modifier) { BoxScopeInstance.content() }
}

fun Spacer(modifier: Modifier) {
    emitLayout(MeasurePolicy(MeasurePolicy.BOX), modifier) {}
}

class PaddingValues(val start: Dp, val top: Dp, val end: Dp, val bottom: Dp)

fun PaddingValues(all: Dp): PaddingValues = PaddingValues(all, all, all, all)
fun PaddingValues(horizontal: Dp = Dp(0f), vertical: Dp = Dp(0f)): PaddingValues = PaddingValues(horizontal, vertical, horizontal, vertical)

fun Modifier.padding(all: Dp): Modifier = then(ModifierElements.Padding(all.value, all.value, all.value, all.value))
fun Modifier.padding(horizontal: Dp = Dp(0f), vertical: Dp = Dp(0f)): Modifier =
    then(ModifierElements.Padding(horizontal.value, vertical.value, horizontal.value, vertical.value))
fun Modifier.padding(start: Dp = Dp(0f), top: Dp = Dp(0f), end: Dp = Dp(0f), bottom: Dp = Dp(0f)): Modifier =
    then(ModifierElements.Padding(start.value, top.value, end.value, bottom.value))
fun Modifier.padding(values: PaddingValues): Modifier =
    then(ModifierElements.Padding(values.start.value, values.top.value, values.end.value, values.bottom.value))

/**
 * The fraction is ignored in these three, so fillMaxWidth(0.5f) still fills the whole width,
 * unlike Compose, which takes that share of the maximum.
 */
fun Modifier.fillMaxWidth(fraction: Float = 1f): Modifier = then(ModifierElements.Size(width = ModifierElements.FILL))
fun Modifier.fillMaxHeight(fraction: Float = 1f): Modifier = then(ModifierElements.Size(height = ModifierElements.FILL))
fun Modifier.fillMaxSize(fraction: Float = 1f): Modifier = then(ModifierElements.Size(ModifierElements.FILL, ModifierElements.FILL))
fun Modifier.height(height: Dp): Modifier = then(ModifierElements.Size(height = height.value))
fun Modifier.width(width: Dp): Modifier = then(ModifierElements.Size(width = width.value))
fun Modifier.size(size: Dp): Modifier = then(ModifierElements.Size(size.value, size.value))
fun Modifier.size(width: Dp, height: Dp): Modifier = then(ModifierElements.Size(width.value, height.value))
/**
 * max is ignored in these two, so they set only a minimum, unlike Compose, which also caps the
 * size at max.
 */
fun Modifier.heightIn(min: Dp = Dp(0f), max: Dp = Dp(Float.NaN)): Modifier = then(ModifierElements.Size(minHeight = min.value))
fun Modifier.widthIn(min: Dp = Dp(0f), max: Dp = Dp(Float.NaN)): Modifier = then(ModifierElements.Size(minWidth = min.value))
fun Modifier.wrapContentHeight(): Modifier = this
fun Modifier.wrapContentWidth(): Modifier = this
