/*
 * Renders the given string as a small secondary caption, with 11sp text on a 15sp line height,
 * coloured by the palette's textSecondary.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.theme.AppColors

class SubtitleText(private val palette: AppColors, private val text: String) {
    @Composable
    operator fun invoke() {
        Text(
            text = text,
            color = palette.textSecondary(),
            fontSize = 11.sp,
            lineHeight = 15.sp
        )
    }
}
