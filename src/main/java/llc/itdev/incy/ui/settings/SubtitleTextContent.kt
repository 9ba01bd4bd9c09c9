/*
 * Shows the localized search-apps placeholder as 13 sp text in the secondary colour, with strings
 * and colours supplied through the constructor.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

internal class SubtitleTextContent(private val strings: AppStrings, private val colors: AppColors) {
    @Composable operator fun invoke() {
        Text(
            strings.searchAppsPlaceholder(),
            color = colors.textSecondary(),
            fontSize = 13.sp
        )
    }
}
