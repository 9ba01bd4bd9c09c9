/*
 * Supplies RowScope content that shows only the localized profile action label, as 13sp
 * accent-colored text, for a caller to place inside its own row.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

internal fun profileLabelRowContent(
    strings: AppStrings,
    colors: AppColors
): @Composable RowScope.() -> Unit = {
    Text(
        text = strings.profileActionLabel(),
        color = colors.accent(),
        fontSize = 13.sp
    )
}
