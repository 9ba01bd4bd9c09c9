/*
 * Exposes the localized plan label from AppStrings as a composable lambda that emits one Text.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.localization.AppStrings

private class PlanText(
    private val textSource: AppStrings,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(text = textSource.plan())
    }
}
