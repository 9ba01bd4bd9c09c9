/*
 * Wraps the subtitle as a @Composable () -> Unit object that fits any composable slot; its text
 * and colour come from the AppStrings and AppColors given at construction.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

/**
 * Shows the localized subtitle in the secondary color rather than the default text color.
 */
private class LocalizedSubtitleText(
    private val textSource: AppStrings,
    private val colors: AppColors,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = textSource.subtitle(),
            color = colors.secondaryColor(),
        )
    }
}
