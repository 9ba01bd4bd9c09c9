/*
 * Shows the localized route sample text in a 12sp monospace font, in a faded form of the dimmed
 * theme color.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

class ExcludedRoutesMonoText(
    private val strings : AppStrings,
    private val colors  : AppColors
) {
    /**
     * copy(alpha = 0.5f) replaces the dimmed color's alpha instead of scaling it, so the text is
     * always drawn at 50% opacity.
     */
    @Composable
    operator fun invoke() = Text(
        text       = strings.routeMonoText(),
        color      = colors.dimmed().copy(alpha = 0.5f),
        fontSize   = 12.sp,
        fontFamily = FontFamily.Monospace
    )
}
