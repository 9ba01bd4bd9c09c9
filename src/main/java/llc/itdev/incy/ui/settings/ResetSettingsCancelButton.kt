/*
 * Renders a cancel text button in the theme's secondary color that dismisses the reset prompt by
 * setting the shared SettingsSection state to null.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

internal class ResetSettingsCancelButton(
    private val state: MutableState<SettingsSection?>,
    private val strings: AppStrings,
    private val colors: AppColors,
) {
    @Composable
    operator fun invoke() {
        // Remembered without keys, so recompositions reuse the same click lambda and the button's
        // onClick stays stable.
        val dismissReset = remember { { state.value = null } }
        TextButton(onClick = dismissReset) {
            Text(text = strings.cancelLabel, color = colors.textSecondary)
        }
    }
}
