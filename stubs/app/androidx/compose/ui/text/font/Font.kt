// Stand-in for androidx.compose.ui.text.font: FontWeight and FontFamily map to Android typefaces.
package androidx.compose.ui.text.font

import android.graphics.Typeface

data class FontWeight(val weight: Int) {
    companion object {
        val Light = FontWeight(300)
        val Normal = FontWeight(400)
        val Medium = FontWeight(500)
        val SemiBold = FontWeight(600)
        val Bold = FontWeight(700)
        val ExtraBold = FontWeight(800)
        val Black = FontWeight(900)
    }
}

class FontFamily private constructor(val typeface: Typeface) {
    companion object {
        val Default = FontFamily(Typeface.DEFAULT)
        val SansSerif = FontFamily(Typeface.SANS_SERIF)
        val Serif = FontFamily(Typeface.SERIF)
        val Monospace = FontFamily(Typeface.MONOSPACE)
    }
}
