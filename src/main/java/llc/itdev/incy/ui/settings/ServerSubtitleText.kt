/*
 * Shows the localized subtitle label from Strings as text colored with the theme's error color
 * from AppColors. Both values are fixed at construction and read on each composition.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.localization.Strings
import llc.itdev.incy.presentation.theme.AppColors

class ServerSubtitleText(
    private val strings: Strings,
    private val colors: AppColors
) {
    @Composable
    operator fun invoke() {
        Text(
            text = strings.subtitleLabel(),
            color = colors.error()
        )
    }
}
