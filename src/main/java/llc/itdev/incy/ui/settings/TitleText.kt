/*
 * Renders a dialog title from the localized strings in semi-bold, using the theme's title color.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

internal class DialogTitleText(
    private val strings: AppStrings,
    private val colors: AppColors,
) {
    @Composable
    operator fun invoke() {
        // Both the title text and its color are read on each composition, so a new strings or
        // colors instance takes effect on the next recompose.
        Text(
            strings.dialogTitle(),
            color = colors.titleColor(),
            fontWeight = FontWeight.SemiBold,
        )
    }
}
