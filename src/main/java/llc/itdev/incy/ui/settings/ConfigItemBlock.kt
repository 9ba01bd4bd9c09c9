/*
 * Builds one server row of a lazy list for a given index, wrapping HomeScreenContent in
 * subscriptionServerRowContainer. All the view models, strings, flags and states are fixed at
 * construction and passed through unchanged on every call, so one instance can serve every index
 * of the list. The scope parameter is not read.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.viewmodel.ServersViewModel
import llc.itdev.incy.viewmodel.VpnViewModel

class ConfigItemBlock(
    private val configs: List<VLESSConfig>,
    private val items: List<VLESSConfig>,
    private val configActions: VpnViewModel,
    private val homeActions: ServersViewModel,
    private val selected: Boolean,
    private val showDetails: Boolean,
    private val strings: AppStrings,
    private val configState: State<VLESSConfig?>,
    private val enabledKeysState: State<Set<String>>,
    private val selectedKeysState: State<Set<String>>,
    private val searchQueryState: State<String>,
    private val nameState: MutableState<String>,
    private val addressState: MutableState<String>,
    private val selectedState: MutableState<VLESSConfig?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The config is taken from configs, but whether the row is last is decided against items,
        // so both lists must cover the same indices.
        val config = configs[index]
        // With five items, only index 4 yields true, which tells the container to treat this row
        // as the final one.
        val isLast = index == items.lastIndex
        subscriptionServerRowContainer(isLast) { HomeScreenContent(config, configActions, homeActions, selected, showDetails, strings, configState, enabledKeysState, selectedKeysState, searchQueryState, nameState, addressState, selectedState) }
    }
}
