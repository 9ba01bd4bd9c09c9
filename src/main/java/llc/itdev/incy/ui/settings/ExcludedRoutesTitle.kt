/*
 * Shows the excluded-routes heading as bold, localized text in the theme's title color.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

class ExcludedRoutesTitle(
    private val strings : AppStrings,
    private val colors  : AppColors
) {
    /**
     * Each recomposition reads the title again from strings.
     */
    @Composable
    operator fun invoke() = Text(strings.excludedRoutesTitle(), color = colors.titleColor(), fontWeight = FontWeight.Bold)
}
