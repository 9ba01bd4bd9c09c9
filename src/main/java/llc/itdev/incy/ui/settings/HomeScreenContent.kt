/*
 * Builds one server tile. It reads the shared selection, enabled-key, bulk-selection and search
 * states, derives per-config flags from them, and hands the flags and remembered callbacks to
 * ServerGridItem. The select, connect and delete callbacks always exist. The share, edit and
 * selected callbacks exist only in the expanded layout and are null otherwise. The callbacks are
 * remembered, so recomposition reuses the same objects while their keys stay equal.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.viewmodel.ServersViewModel
import llc.itdev.incy.viewmodel.VpnViewModel

@Composable
internal fun HomeScreenContent(
    config: VLESSConfig,
    vpnViewModel: VpnViewModel,
    actions: ServersViewModel,
    isConnected: Boolean,
    isExpanded: Boolean,
    strings: AppStrings,
    configState: State<VLESSConfig?>,
    enabledKeysState: State<Set<String>>,
    selectedKeysState: State<Set<String>>,
    searchQueryState: State<String>,
    nameState: MutableState<String>,
    addressState: MutableState<String>,
    selectedState: MutableState<VLESSConfig?>,
) {
    val selectedConfig = readConfig(configState)
    // The match is by id. A null selection makes the left side null, so the tile counts as
    // unselected.
    val isSelected = selectedConfig?.id == config.id
    // Enabled membership is looked up by config.id, while bulk selection below uses
    // config.stableKey, so each set is checked with a different key.
    val isEnabled = readTagSet(enabledKeysState).contains(config.id)
    val isBulkSelected = readSelection(selectedKeysState).contains(config.stableKey)
    // It is rebuilt only when the view model or the config changes, so recompositions with equal
    // keys pass the same callback object.
    val onSelect = remember(vpnViewModel, config) { SelectConfigAction(vpnViewModel, config) }
    // The config is selected before connect runs, so the view model already holds this config as
    // selected when connecting starts.
    val onConnect = remember(vpnViewModel, config) { { vpnViewModel.selectConfig(config); vpnViewModel.connect(config) } }
    val onDelete = remember(actions, config) { DeleteConfigAction(actions, config) }
    val searchText = readText(searchQueryState)
    val modifier = Modifier.fillMaxWidth()
    // The item callbacks below are only provided in the expanded layout
    val onShare = if (isExpanded) remember(strings) { ShareConfigAction(strings) } else null
    // It is remembered without keys, so it keeps the MutableState objects captured when first
    // remembered even if later arguments differ.
    val onEdit = if (isExpanded) remember { UpdateConfigFieldsAction(nameState, addressState) } else null
    val onSelected = if (isExpanded) remember { UpdateSelectedConfigAction(selectedState) } else null
    ServerGridItem(
        config = config,
        isSelected = isSelected,
        isEnabled = isEnabled,
        isBulkSelected = isBulkSelected,
        onSelect = onSelect,
        onConnect = onConnect,
        onDelete = onDelete,
        isConnected = isConnected,
        searchQuery = searchText,
        modifier = modifier,
        isExpanded = isExpanded,
        onShare = onShare,
        onEdit = onEdit,
        onSelected = onSelected,
    )
}
