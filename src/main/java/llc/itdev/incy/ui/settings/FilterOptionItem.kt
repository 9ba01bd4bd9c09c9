/*
 * Draws a settings section with one toggle that shows whether filtering is enabled and lets the
 * user change it.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tune
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.viewmodel.SettingsViewModel

class FilterOptionItem(
    private val strings: AppStrings,
    private val settings: SettingsViewModel,
    private val enabled: State<Boolean>,
) {
    /**
     * The scope argument is not used.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SettingsSection(strings.filterSectionTitle(), Icons.Default.Tune) {
            // The toggle shows enabled.value and passes each flip to setFilterEnabled. It never
            // writes enabled itself, so the switch moves only when that state is updated
            // elsewhere.
            SettingsToggleItem(
                title = strings.filterToggleTitle(),
                subtitle = strings.filterToggleSubtitle(),
                checked = enabled.value,
                onChecked = settings::setFilterEnabled,
            )
        }
    }
}
