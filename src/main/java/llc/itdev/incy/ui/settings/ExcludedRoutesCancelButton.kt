/*
 * Shows a text button for the excluded-routes editor that runs the injected cancel callback when
 * tapped. Its label comes from localized strings in the theme's label color.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

class ExcludedRoutesCancelButton(
    private val onCancel  : () -> Unit,
    private val strings   : AppStrings,
    private val colors    : AppColors
) {
    @Composable
    operator fun invoke() = TextButton(onClick = onCancel) {
        Text(strings.cancelButtonLabel(), color = colors.labelColor())
    }
}
