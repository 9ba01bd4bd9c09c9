/*
 * Provides thin wrappers over the Material 3 Text with the app's defaults, a tinted badge showing
 * a path, and a shadow modifier under another name. Colours come from the caller, except in the
 * badge, which reads the current palette.
 */
package llc.itdev.incy.presentation.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.theme.LocalAppColors

/**
 * Calls AppText with the default modifier, weight and overflow.
 */
object AppText {
    @Composable
    fun text(text: String, fontSize: TextUnit, color: Color) = AppText(text, fontSize, color)
}

@Composable
fun AppText(
    text: String,
    fontSize: TextUnit,
    color: Color,
    modifier: Modifier = Modifier,
    fontWeight: FontWeight? = null,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
) {
    // By default the lines are not limited and overflow is clipped.
    Text(text, modifier, color, fontSize = fontSize, fontWeight = fontWeight, maxLines = maxLines, overflow = overflow)
}

/**
 * Like AppText, but with no modifier, line limit or overflow setting.
 */
@Composable
fun StyledText(text: String, fontSize: TextUnit, color: Color, fontWeight: FontWeight) {
    Text(text, color = color, fontSize = fontSize, fontWeight = fontWeight)
}

/** A tinted badge with a path (e.g. a server's path) and an optional smaller line under it. */
@Composable
fun PathBadge(text: String, subtitle: String?, fontSize: TextUnit) {
    val colors = LocalAppColors.current
    // The background is primary at 12% opacity with 8 dp corners. The path stays on one line with
    // an ellipsis, and the 12 sp subtitle line appears only when subtitle is not null.
    Column(
        Modifier
            .background(colors.primary.copy(alpha = 0.12f), RoundedCornerShape(8.dp))
            .padding(horizontal = 10.dp, vertical = 4.dp)
    ) {
        Text(text, color = colors.primary, fontSize = fontSize, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        if (subtitle != null) Text(subtitle, color = colors.textSecondary, fontSize = 12.sp, maxLines = 1)
    }
}

/**
 * Draws exactly what glassShadow draws with the same elevation and shape.
 */
fun Modifier.softShadow(elevation: Dp, shape: Shape): Modifier = glassShadow(elevation, shape)
