// Stand-in for androidx.compose.ui.Modifier and Alignment: a modifier is a plain list of elements that
// the stand-in's LayoutNode turns into view properties (size, padding, background, click, weight, gravity).
package androidx.compose.ui

import android.view.Gravity

interface Modifier {
    val elements: List<Element> get() = emptyList()

    infix fun then(other: Modifier): Modifier =
        if (other.elements.isEmpty()) this else Chain(elements + other.elements)

    /** One element of a chain; the stand-in's LayoutNode reads them in order. */
    interface Element : Modifier {
        override val elements: List<Element> get() = listOf(this)
    }

    class Chain(override val elements: List<Element>) : Modifier

    companion object : Modifier {
        override infix fun then(other: Modifier): Modifier = other
        override fun toString() = "Modifier"
    }
}

/** The stand-in's modifier elements. Sizes are in dp. */
object ModifierElements {
    data class Padding(val start: Float, val top: Float, val end: Float, val bottom: Float) : Modifier.Element
    /** width/height: a dp value, FILL (the parent's size), or WRAP; min sizes as minWidth/minHeight. */
    data class Size(val width: Float? = null, val height: Float? = null, val minWidth: Float? = null, val minHeight: Float? = null) : Modifier.Element
    data class Background(val color: Long, val cornerRadius: Float) : Modifier.Element
    class Clickable(val enabled: Boolean, val onClick: () -> Unit) : Modifier.Element
    data class Weight(val weight: Float, val fill: Boolean) : Modifier.Element
    data class Align(val gravity: Int) : Modifier.Element
    object VerticalScroll : Modifier.Element
    object HorizontalScroll : Modifier.Element

    const val FILL = -1f
    const val WRAP = -2f
}

/** Alignment: an Android Gravity value. */
open class Alignment(val gravity: Int) {
    class Horizontal(gravity: Int) : Alignment(gravity)
    class Vertical(gravity: Int) : Alignment(gravity)

    companion object {
        @JvmField val TopStart = Alignment(Gravity.TOP or Gravity.START)
        @JvmField val TopCenter = Alignment(Gravity.TOP or Gravity.CENTER_HORIZONTAL)
        @JvmField val TopEnd = Alignment(Gravity.TOP or Gravity.END)
        @JvmField val CenterStart = Alignment(Gravity.CENTER_VERTICAL or Gravity.START)
        @JvmField val Center = Alignment(Gravity.CENTER)
        @JvmField val CenterEnd = Alignment(Gravity.CENTER_VERTICAL or Gravity.END)
        @JvmField val BottomStart = Alignment(Gravity.BOTTOM or Gravity.START)
        @JvmField val BottomCenter = Alignment(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        @JvmField val BottomEnd = Alignment(Gravity.BOTTOM or Gravity.END)
        @JvmField val Top = Vertical(Gravity.TOP)
        @JvmField val CenterVertically = Vertical(Gravity.CENTER_VERTICAL)
        @JvmField val Bottom = Vertical(Gravity.BOTTOM)
        @JvmField val Start = Horizontal(Gravity.START)
        @JvmField val CenterHorizontally = Horizontal(Gravity.CENTER_HORIZONTAL)
        @JvmField val End = Horizontal(Gravity.END)
    }
}
