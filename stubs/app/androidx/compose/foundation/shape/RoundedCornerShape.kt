// Stand-in for androidx.compose.foundation.shape.RoundedCornerShape: a shape with one corner radius (dp).
package androidx.compose.foundation.shape

import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp

class RoundedCornerShape(size: Dp) : Shape(size.value)
