/*
 * Shows the cancel label as row content in the theme's text color; the RowScope receiver means it
 * can only be called inside a Row.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

@Composable
fun RowScope.ReorderTitleText(
    strings: AppStrings,
    theme: AppColors
) {
    Text(
        text = strings.cancel(),
        color = theme.textColor()
    )
}
