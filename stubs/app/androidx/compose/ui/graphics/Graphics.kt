// Stand-in for androidx.compose.ui.graphics: Color (a packed ARGB value) and shapes.
package androidx.compose.ui.graphics

data class Color(val argb: Long) {
    fun copy(alpha: Float): Color = Color((argb and 0xFFFFFFL) or ((alpha * 255).toLong().coerceIn(0, 255) shl 24))

    companion object {
        val Black = Color(0xFF000000)
        val White = Color(0xFFFFFFFF)
        val Gray = Color(0xFF888888)
        val LightGray = Color(0xFFCCCCCC)
        val DarkGray = Color(0xFF444444)
        val Red = Color(0xFFFF0000)
        val Green = Color(0xFF00FF00)
        val Blue = Color(0xFF0000FF)
        val Transparent = Color(0x00000000)
        val Unspecified = Color(0x00000000)
    }
}

fun Color(red: Int, green: Int, blue: Int, alpha: Int = 0xFF): Color =
    Color(((alpha.toLong() and 0xFF) shl 24) or ((red.toLong() and 0xFF) shl 16) or ((green.toLong() and 0xFF) shl 8) or (blue.toLong() and 0xFF))

/** A shape: the corner radius in dp (0 for a rectangle). */
open class Shape(val cornerRadius: Float)

val RectangleShape: Shape = Shape(0f)
