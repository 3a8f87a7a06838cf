// Stand-in for androidx.compose.ui.text.font: FontWeight and FontFamily map to Android typefaces.
package androidx.compose.ui.text.font

import android.graphics.Typeface

/**
 * Compose's FontWeight requires a weight in 1..1000; this stub accepts any Int without a check.
 */
data class FontWeight(val weight: Int) {
    companion object {
        @JvmField val Light = FontWeight(300)
        @JvmField val Normal = FontWeight(400)
        @JvmField val Medium = FontWeight(500)
        @JvmField val SemiBold = FontWeight(600)
        @JvmField val Bold = FontWeight(700)
        @JvmField val ExtraBold = FontWeight(800)
        @JvmField val Black = FontWeight(900)
    }
}

class FontFamily private constructor(val typeface: Typeface) {
    companion object {
        @JvmField val Default = FontFamily(Typeface.DEFAULT)
        @JvmField val SansSerif = FontFamily(Typeface.SANS_SERIF)
        @JvmField val Serif = FontFamily(Typeface.SERIF)
        @JvmField val Monospace = FontFamily(Typeface.MONOSPACE)
    }
}
