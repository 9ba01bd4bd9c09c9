/*
 * Builds the advanced settings card, which holds three numeric steppers separated by faint
 * dividers. Each stepper's shown value is derived from a caller-supplied Compose State through a
 * helper, and its edits go to a matching SettingsViewModel update method. The item keeps no state
 * of its own, so what it shows comes only from those State objects. The three steppers share one
 * pattern and differ only in strings, bounds and unit suffix.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Hub
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.viewmodel.SettingsViewModel

internal class AdvancedSettingsSectionItem(
    private val strings: AppStrings,
    private val viewModel: SettingsViewModel,
    private val theme: AppColors,
    private val intervalState: State<Int>,
    private val chunkState: State<Int>,
    private val limitState: State<Int>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        SettingsSection(strings.advancedSectionTitle(), Icons.Default.Hub) {
            // Each change lambda forwards the Int from the stepper to the view model unchanged.
            val onIntervalChange: (Int) -> Unit = { viewModel.updateInterval(it) }
            // The interval stepper gets the range 60..3000 with suffix s, and the number after the
            // range equals its lower bound, 60. The chunk and limit steppers repeat this shape
            // with 64..1024 and 64, and 32..512 and 32.
            settingsStepperItem(
                strings.intervalTitle(), strings.intervalDescription(), getPageIndex(intervalState), "s", 60..3000, 60, onIntervalChange,
            )
            // The divider uses the theme's divider colour at 30% alpha, with 4 dp of padding above
            // and below.
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 4.dp), color = theme.dividerColor().copy(alpha = 0.3f),
            )
            val onChunkChange: (Int) -> Unit = { viewModel.updateChunkSize(it) }
            settingsStepperItem(
                strings.chunkSizeTitle(), strings.chunkSizeDescription(), getRetryCount(chunkState), "", 64..1024, 64, onChunkChange,
            )
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 4.dp), color = theme.dividerColor().copy(alpha = 0.3f),
            )
            val onLimitChange: (Int) -> Unit = { viewModel.updateLimit(it) }
            settingsStepperItem(
                strings.limitTitle(), strings.limitDescription(), getPortNumber(limitState), "", 32..512, 32, onLimitChange,
            )
        }
    }
}
