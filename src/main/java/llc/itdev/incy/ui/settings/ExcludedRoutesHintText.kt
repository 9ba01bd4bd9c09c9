/*
 * Shows the localized route hint as small accent-colored text, 11sp.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

class ExcludedRoutesHintText(
    private val strings : AppStrings,
    private val colors  : AppColors
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(text = strings.routeHintText(), color = colors.accent(), fontSize = 11.sp)
    }
}
