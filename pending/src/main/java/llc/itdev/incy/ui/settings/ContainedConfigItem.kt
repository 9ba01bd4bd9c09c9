package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.viewmodel.ServersViewModel
import llc.itdev.incy.viewmodel.VpnViewModel

/**
 * Selectable row for configs[index]; its selected flag comes from the current set of selected ids.
 */
class ContainedConfigItem(
    private val configs: List<VLESSConfig>,
    private val items: List<VLESSConfig>,
    private val selectedIds: State<Set<String>>,
    private val colors: AppColors,
    private val homeActions: ServersViewModel,
    private val state1: State<*>,
    private val configActions: VpnViewModel,
    private val showDetails: Boolean,
    private val strings: AppStrings,
    private val state2: State<*>,
    private val state3: State<*>,
    private val state4: State<*>,
    private val state5: State<*>,
    private val state6: MutableState<*>,
    private val state7: MutableState<*>,
    private val state8: MutableState<*>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val config = configs[index]
        val isLast = index == items.lastIndex
        // Selection matches by config id, so configs sharing an id all show as selected.
        val isSelected = readKeySet(selectedIds).contains(config.id())
        subscriptionServerRowContainer(isLast, ConfigRowContent(isSelected, colors, homeActions, config, state1, configActions, showDetails, strings, state2, state3, state4, state5, state6, state7, state8))
    }
}
