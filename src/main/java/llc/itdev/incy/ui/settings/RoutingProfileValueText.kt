/*
 * Shows the localized routing profile value string, colored with the theme's accent color rather
 * than the default text color.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

@Composable
internal fun RoutingProfileValueText(strings: AppStrings, colors: AppColors) {
    Text(strings.profileValue(), color = colors.accent())
}
