// Stand-in for the hidden-name foundation layout helpers (BoxKt, SpacerKt, ColumnKt, RowKt, SizeKt,
// PaddingKt, LayoutWeightElement, Arrangement/clickable) called with a composer by hand.
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ModifierElements
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.node.MeasurePolicy
import androidx.compose.ui.unit.Dp

/** A leaf node with [policy] and [modifier], added to the node being built. */
private fun emitLeaf(composer: Composer, policy: MeasurePolicy, modifier: Modifier) {
    val node = LayoutNode()
    node.measurePolicy = policy
    node.modifier = modifier
    (composer as ComposerImpl).emit(node)
}

class ColumnMeasurePolicy internal constructor(gravity: Int, spacing: Float) : MeasurePolicy(COLUMN, gravity, spacing)

class RowMeasurePolicy internal constructor(gravity: Int, spacing: Float) : MeasurePolicy(ROW, gravity, spacing)

/** ColumnKt.columnMeasurePolicy. */
object Columns {
    @JvmStatic fun measurePolicy(verticalArrangement: Arrangement.Vertical, horizontalAlignment: Alignment.Horizontal, composer: Composer, changed: Int): ColumnMeasurePolicy {
        val arrangement = verticalArrangement as Arrangement
        return ColumnMeasurePolicy(arrangement.gravity or horizontalAlignment.gravity, arrangement.spacing)
    }
}

/** RowKt.rowMeasurePolicy (the arrangement comes in as a plain Object from some callers). */
object Rows {
    @JvmStatic fun measurePolicy(horizontalArrangement: Any, verticalAlignment: Alignment.Vertical, composer: Composer, changed: Int): RowMeasurePolicy {
        val arrangement = horizontalArrangement as Arrangement
        return RowMeasurePolicy(arrangement.gravity or verticalAlignment.gravity, arrangement.spacing)
    }
}

/** BoxKt: Box(modifier) with no content, and the box measure policy. */
object Box {
    @JvmStatic fun emit(modifier: Modifier, composer: Composer, changed: Int) = emitLeaf(composer, MeasurePolicy(MeasurePolicy.BOX), modifier)

    @JvmStatic fun measurePolicy(alignment: Alignment, propagateMinConstraints: Boolean): MeasurePolicy = MeasurePolicy(MeasurePolicy.BOX, alignment.gravity)
}

/** SpacerKt: Spacer(modifier). */
object Spacer {
    @JvmStatic fun emit(composer: Composer, modifier: Modifier) = emitLeaf(composer, MeasurePolicy(MeasurePolicy.BOX), modifier)
}

/** FillElement: the fillMaxWidth() / fillMaxSize() modifiers. */
class FillModifier internal constructor(element: Modifier.Element) : Modifier {
    override val elements: List<Modifier.Element> = listOf(element)
}

/** LayoutWeightElement: weight(weight, fill) in a row or column. */
class LayoutWeight(weight: Float, fill: Boolean) : Modifier {
    override val elements: List<Modifier.Element> = listOf(ModifierElements.Weight(weight, fill))
}

/** RowScopeInstance.weight(weight) with fill = true. */
object RowScopeWeight {
    @JvmStatic fun weight(weight: Float): Modifier = LayoutWeight(weight, true)
}

/** SizeKt; sizes are in dp. */
object Sizes {
    @JvmField val FILL_MAX_WIDTH = FillModifier(ModifierElements.Size(width = ModifierElements.FILL))
    @JvmField val FILL_MAX_SIZE = FillModifier(ModifierElements.Size(ModifierElements.FILL, ModifierElements.FILL))

    @JvmStatic fun height(modifier: Modifier, height: Float): Modifier = modifier.then(ModifierElements.Size(height = height))

    @JvmStatic fun width(modifier: Modifier, width: Float): Modifier = modifier.then(ModifierElements.Size(width = width))

    /** heightIn(min = …) with the maximum left open. */
    @JvmStatic fun heightIn(modifier: Modifier, min: Float): Modifier = modifier.then(ModifierElements.Size(minHeight = min))

    /** fillMaxWidth(fraction) whose fraction the build folded away; the stand-in fills the width. */
    @JvmStatic fun fillMaxWidthFraction(): Modifier = FILL_MAX_WIDTH
}

/** PaddingKt and BoxScope.align; a set bit in defaults marks an omitted side (0 dp). */
object LayoutModifiers {
    @JvmStatic fun align(alignment: Alignment): Modifier = Modifier.then(ModifierElements.Align(alignment.gravity))

    @JvmStatic fun padding(modifier: Modifier, horizontal: Float, vertical: Float): Modifier =
        modifier.then(ModifierElements.Padding(horizontal, vertical, horizontal, vertical))

    @JvmStatic fun padding(modifier: Modifier, horizontal: Float, vertical: Float, defaults: Int): Modifier =
        padding(modifier, if (defaults and 1 != 0) 0f else horizontal, if (defaults and 2 != 0) 0f else vertical)

    /** padding(start, top, end, bottom) where only top and bottom are passed (bits 2 and 8 omit them). */
    @JvmStatic fun verticalPadding(modifier: Modifier, top: Float, bottom: Float, defaults: Int): Modifier =
        modifier.then(ModifierElements.Padding(0f, if (defaults and 2 != 0) 0f else top, 0f, if (defaults and 8 != 0) 0f else bottom))

    /** PaddingValues(all). */
    @JvmStatic fun paddingValues(all: Float): PaddingValues = PaddingValues(Dp(all))
}

/** Arrangement constants and Modifier.clickable (bit 1 of defaults: enabled omitted, so true). */
object LayoutHelpers {
    @JvmField val TOP: Arrangement.Vertical = Arrangement.Top
    @JvmField val CENTER: Arrangement.HorizontalOrVertical = Arrangement.Center
    @JvmField val START: Arrangement.Horizontal = Arrangement.Start

    @JvmStatic fun clickable(modifier: Modifier, enabled: Boolean, onClick: () -> Any?, defaults: Int): Modifier =
        modifier.clickable(enabled = defaults and 1 != 0 || enabled) { onClick() }
}

/** LazyListScope.item(key, content) for a content that takes (scope, composer, changed). */
object ListScope {
    @JvmStatic fun addItem(scope: LazyListScope, key: Any?, content: Function3<*, *, *, *>, defaults: Int) {
        // A plain Java cast: a Kotlin `as` to a function type checks the arity, and a ComposableLambda has two.
        @Suppress("UNCHECKED_CAST")
        val body = (Function3::class.java as Class<Function3<Any?, Any?, Any?, Any?>>).cast(content)
        scope.item(key) { body(this, ComposerImpl.requireCurrent(), 0) }
    }
}
