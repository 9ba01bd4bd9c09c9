/*
 * Shows the localized ping-settings text from the string resolver as muted 13 sp text, with no
 * state or input of its own.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

internal class PingTextContent(
    private val textResolver: AppStrings,
    private val colors: AppColors,
) {
    @Composable
    operator fun invoke() {
        Text(textResolver.pingSettingsText(), color = colors.textMuted(), fontSize = 13.sp)
    }
}
