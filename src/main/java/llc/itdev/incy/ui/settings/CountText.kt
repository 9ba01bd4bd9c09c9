/*
 * Shows how many keys a state's set holds, formatted with a localized pattern and the theme's text
 * color.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

internal class CountText(
    private val strings: AppStrings,
    private val colors: AppColors,
    private val keys: State<Set<String>>,
) {
    @Composable
    operator fun invoke() {
        Text(
            String.format(strings.countFormat(), readKeySet(keys).size),
            color = colors.textColor(),
        )
    }
}
