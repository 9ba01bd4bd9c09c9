/*
 * Shows the localized subtitle text in the theme's body color, with default text styling
 * otherwise.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

@Composable
private fun SubtitleText(strings: AppStrings, colors: AppColors) {
    Text(text = strings.subtitle(), color = colors.bodyColor())
}
