/*
 * Renders one lazy-list item holding a settings section with the speed icon and the speedSection
 * title. Its body is AdvancedSettingsContent, which receives the strings, the navigation callback,
 * the theme, the view model and three toggle flags.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Speed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.viewmodel.SettingsViewModel

/**
 * The toggle flags are kept as State objects rather than plain Booleans, so their values are read
 * when the section content composes.
 */
class SpeedRowContent(
    private val strings: AppStrings,
    private val onAction: (SettingsPage) -> Unit,
    private val theme: AppColors,
    private val viewModel: SettingsViewModel,
    private val firstState: State<Boolean>,
    private val secondState: State<Boolean>,
    private val thirdState: State<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The three .value reads happen inside the content lambda, so each recomposition passes
        // the flags' current values, not the values they had when this object was built.
        SettingsSection(
            title = strings.speedSection,
            icon = Icons.Default.Speed,
            content = {
                AdvancedSettingsContent(
                    s = strings,
                    onNav = onAction,
                    c = theme,
                    vm = viewModel,
                    firstToggle = firstState.value,
                    secondToggle = secondState.value,
                    thirdToggle = thirdState.value
                )
            }
        )
    }
}
