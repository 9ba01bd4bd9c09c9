/*
 * Shows the localized dismiss text, always in the disabled colour, with no dependence on password
 * or enabled state.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

@Composable
internal fun RowScope.DismissButtonLabel(
    strings: AppStrings,
    colors: AppColors
) {
    Text(strings.dismissLabel(), color = colors.disabled())
}
