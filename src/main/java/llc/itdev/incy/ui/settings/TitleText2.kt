/*
 * Shows the localized title in the theme's title color at semibold weight, setting it apart from
 * body-colored text such as the subtitle.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

@Composable
private fun TitleText2(strings: AppStrings, colors: AppColors) {
    Text(
        text = strings.title(),
        color = colors.titleColor(),
        fontWeight = FontWeight.SemiBold,
    )
}
