/*
 * Draws the supplied title string as a single Text in the theme's primary color, so it stands out
 * from the secondary-colored message and cancel label.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.theme.AppColors

internal class ResetSettingsTitle(
    private val text: String,
    private val colors: AppColors,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = text,
            color = colors.textPrimary,
        )
    }
}
