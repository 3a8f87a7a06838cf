// Stand-in for androidx.compose.ui.node.LayoutNode: what a composable emits. After each pass the stand-in
// turns the node tree into plain Android views (LinearLayout for columns and rows, FrameLayout for boxes,
// TextView, CheckBox, ScrollView for scrolling), so that a screen can be read, clicked and drawn.
package androidx.compose.ui.node

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.compose.ui.Modifier
import androidx.compose.ui.ModifierElements

/** How a node lays out its children: a column, a row or a box, with its gravity and spacing (dp). */
open class MeasurePolicy(val kind: Int, val gravity: Int = 0, val spacing: Float = 0f) {
    companion object {
        const val BOX = 0
        const val COLUMN = 1
        const val ROW = 2
    }
}

class LayoutNode {
    var measurePolicy: MeasurePolicy? = null
    var modifier: Modifier = Modifier
    /** For leaves (text, check box, …): builds the node's own view. */
    var viewFactory: ((Context) -> View)? = null
    val children = ArrayList<LayoutNode>()
    /** Drawn over everything else of the root (a dialog). */
    var overlay = false

    fun toView(context: Context): View {
        val density = context.resources.displayMetrics.density
        val policy = measurePolicy
        // A box's gravity goes to FrameLayout.foregroundGravity, which places only the foreground
        // drawable. Unlike Compose's Box contentAlignment, it does not move the children, and a
        // child is placed only by its own Align element.
        val own: View = viewFactory?.invoke(context) ?: when (policy?.kind) {
            MeasurePolicy.COLUMN -> LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; gravity = policy.gravity }
            MeasurePolicy.ROW -> LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL; gravity = policy.gravity }
            else -> FrameLayout(context).apply { if (policy != null) foregroundGravity = policy.gravity }
        }
        if (own is ViewGroup && children.isNotEmpty()) {
            children.forEachIndexed { index, child ->
                val view = child.toView(context)
                val params = child.layoutParamsIn(own, density)
                if (index > 0 && policy != null && policy.spacing > 0f && params is LinearLayout.LayoutParams) {
                    val gap = (policy.spacing * density).toInt()
                    if (policy.kind == MeasurePolicy.COLUMN) params.topMargin += gap else params.marginStart += gap
                }
                own.addView(view, params)
            }
        }
        applyModifier(own, density)
        return wrapScroll(own, context)
    }

    private fun applyModifier(view: View, density: Float) {
        var padStart = 0f; var padTop = 0f; var padEnd = 0f; var padBottom = 0f
        var decorated = false
        // Padding before the first Background or Clickable becomes margins (see layoutParamsIn),
        // and later padding becomes view padding. Unlike Compose, a second Background replaces the
        // first drawable, and a Size element sets the whole view's size wherever it stands. So
        // padding(8.dp).size(40.dp) gives 40 dp here but 56 dp in Compose.
        for (element in modifier.elements) {
            when (element) {
                is ModifierElements.Padding -> if (decorated) {
                    padStart += element.start; padTop += element.top; padEnd += element.end; padBottom += element.bottom
                }
                is ModifierElements.Background -> {
                    decorated = true
                    view.background = GradientDrawable().apply {
                        setColor(element.color.toInt())
                        cornerRadius = element.cornerRadius * density
                    }
                }
                is ModifierElements.Clickable -> {
                    decorated = true
                    view.isClickable = true
                    view.isEnabled = element.enabled
                    val onClick = element.onClick
                    view.setOnClickListener { onClick() }
                }
                is ModifierElements.Size -> {
                    element.minHeight?.let { view.minimumHeight = (it * density).toInt() }
                    element.minWidth?.let { view.minimumWidth = (it * density).toInt() }
                }
                else -> {}
            }
        }
        if (!decorated) {
            for (element in modifier.elements) if (element is ModifierElements.Padding) {
                padStart += element.start; padTop += element.top; padEnd += element.end; padBottom += element.bottom
            }
        }
        if (padStart + padTop + padEnd + padBottom > 0f) {
            view.setPaddingRelative(
                view.paddingStart + (padStart * density).toInt(), view.paddingTop + (padTop * density).toInt(),
                view.paddingEnd + (padEnd * density).toInt(), view.paddingBottom + (padBottom * density).toInt()
            )
        }
    }

    private fun wrapScroll(view: View, context: Context): View {
        val elements = modifier.elements
        return when {
            elements.any { it === ModifierElements.VerticalScroll } -> ScrollView(context).apply {
                isFillViewport = true
                addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
            elements.any { it === ModifierElements.HorizontalScroll } -> HorizontalScrollView(context).apply {
                addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
            else -> view
        }
    }

    /** The layout params of this node's view inside [parent]: size, weight, alignment and outer padding. */
    fun layoutParamsIn(parent: ViewGroup, density: Float): ViewGroup.LayoutParams {
        var width = ViewGroup.LayoutParams.WRAP_CONTENT
        var height = ViewGroup.LayoutParams.WRAP_CONTENT
        var weight = 0f
        var gravity = -1
        var mStart = 0f; var mTop = 0f; var mEnd = 0f; var mBottom = 0f
        var decorated = false
        fun size(value: Float?, current: Int): Int = when {
            value == null -> current
            value == ModifierElements.FILL -> ViewGroup.LayoutParams.MATCH_PARENT
            value == ModifierElements.WRAP -> ViewGroup.LayoutParams.WRAP_CONTENT
            else -> (value * density).toInt()
        }
        for (element in modifier.elements) {
            when (element) {
                is ModifierElements.Size -> { width = size(element.width, width); height = size(element.height, height) }
                is ModifierElements.Weight -> weight = element.weight
                is ModifierElements.Align -> gravity = element.gravity
                is ModifierElements.Background, is ModifierElements.Clickable -> decorated = true
                is ModifierElements.Padding -> if (!decorated) { mStart += element.start; mTop += element.top; mEnd += element.end; mBottom += element.bottom }
                else -> {}
            }
        }
        if (!decorated) { mStart = 0f; mTop = 0f; mEnd = 0f; mBottom = 0f }
        val params: ViewGroup.MarginLayoutParams = if (parent is LinearLayout) {
            // Weight.fill is never read, so a weighted child always takes its whole share, unlike
            // Compose with fill = false.
            if (weight > 0f) {
                if (parent.orientation == LinearLayout.HORIZONTAL) width = 0 else height = 0
            }
            LinearLayout.LayoutParams(width, height, weight).apply { if (gravity != -1) this.gravity = gravity }
        } else {
            FrameLayout.LayoutParams(width, height).apply { if (gravity != -1) this.gravity = gravity }
        }
        params.marginStart = (mStart * density).toInt(); params.topMargin = (mTop * density).toInt()
        params.marginEnd = (mEnd * density).toInt(); params.bottomMargin = (mBottom * density).toInt()
        return params
    }
}
