/*
 * Draws the supplied message string as a single Text in the theme's secondary color when the
 * instance is invoked inside a composable.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.theme.AppColors

internal class ResetSettingsMessage(
    private val text: String,
    private val colors: AppColors,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = text,
            color = colors.textSecondary,
        )
    }
}
