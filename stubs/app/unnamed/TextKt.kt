// Stand-in for the hidden-name Compose UI helpers that take packed values (ColorKt/BackgroundKt/ScrollKt,
// RectangleShape, RoundedCornerShape, TextUnitKt.sp, material3 TextKt, LocalContext):
// a colour is its ARGB Long (0 = unspecified), a TextUnit is packed as Compose packs it (0 = unspecified).
package unnamed

import android.content.Context
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocal
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.graphics.Color as GraphicsColor

/** ColorKt.Color, BackgroundKt.background and ScrollKt, with colours as ARGB Longs. */
object ColorConversionKt {
    @JvmStatic fun color(argb: Long): Long = argb

    @JvmStatic fun color(argb: Int): Long = argb.toLong() and 0xFFFFFFFFL

    @JvmStatic fun Color(argb: Long): Long = argb

    @JvmStatic fun background(modifier: Modifier, color: Long, shape: Shape): Modifier = modifier.background(GraphicsColor(color), shape)

    @JvmStatic fun rememberScrollState(composer: Composer): ScrollState = androidx.compose.foundation.rememberScrollState(0)

    @JvmStatic fun verticalScroll(modifier: Modifier, state: ScrollState): Modifier = modifier.verticalScroll(state)
}

/** Colour constants. */
object Colors {
    @JvmField val BACKGROUND: Long = 0xFFFFFFFFL
}

/** RectangleShapeKt. */
object Shapes {
    @JvmField val RECTANGLE: Shape = RectangleShape
}

/** RoundedCornerShapeKt: RoundedCornerShape(size dp). */
object RoundedShapes {
    @JvmStatic fun rounded(size: Float): Shape = RoundedCornerShape(size.dp)
}

/** AndroidCompositionLocals: LocalContext. */
object AndroidLocals {
    @JvmField val CONTEXT: CompositionLocal<Context> = LocalContext
}

/** TextUnitKt: sp values packed into a Long. */
object TextUnits {
    @JvmStatic fun sp(value: Int): Long = pack(value.toFloat())

    @JvmStatic fun spDecimal(value: Double): Long = pack(value.toFloat())

    private fun pack(value: Float): Long = (1L shl 32) or (value.toRawBits().toLong() and 0xFFFFFFFFL)

    internal fun unpack(packed: Long): TextUnit = if (packed == 0L) TextUnit.Unspecified else TextUnit(Float.fromBits(packed.toInt()))
}

/** material3 TextKt.Text in its 18-argument call shape; bits 12-15 of defaults mark overflow, softWrap, maxLines, minLines as omitted. */
object TextKt {
    @JvmStatic fun text(text: String, modifier: Modifier?, color: Long, fontSize: Long, fontWeight: FontWeight?, fontFamily: FontFamily?,
                        letterSpacing: Long, textAlign: TextAlign?, lineHeight: Long, overflow: Int, softWrap: Boolean, maxLines: Int,
                        minLines: Int, style: Any?, composer: Composer, changed: Int, changed1: Int, defaults: Int) {
        Text(
            text = text,
            modifier = modifier ?: Modifier,
            color = GraphicsColor(color),
            fontSize = TextUnits.unpack(fontSize),
            fontWeight = fontWeight,
            fontFamily = fontFamily,
            letterSpacing = TextUnits.unpack(letterSpacing),
            textAlign = textAlign,
            lineHeight = TextUnits.unpack(lineHeight),
            overflow = if (defaults and 0x1000 != 0) TextOverflow.Clip else TextOverflow(overflow),
            softWrap = defaults and 0x2000 != 0 || softWrap,
            maxLines = if (defaults and 0x4000 != 0) Int.MAX_VALUE else maxLines,
            minLines = if (defaults and 0x8000 != 0) 1 else minLines,
        )
    }
}
