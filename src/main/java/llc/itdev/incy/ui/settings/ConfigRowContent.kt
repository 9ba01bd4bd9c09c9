/*
 * Renders one server row of the settings list from the shared screen state and a single config,
 * and forwards the user's actions to the two view models. Reading each State's value during
 * composition means the row recomposes when the active config, tag set, selection set, selection
 * mode or search query changes. The MutableState holders are written only from the row's
 * callbacks, which is how the caller learns about name changes and edit requests.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.CheckBoxOutlineBlank
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.viewmodel.ServersViewModel
import llc.itdev.incy.viewmodel.VpnViewModel
import llc.itdev.incy.domain.model.VLESSConfig

/**
 * The caller supplies isChecked; it is not computed here from selectedConfigIds.
 */
@Composable
fun ConfigRowContent(
    vmState: VpnViewModel,
    selectionMode: State<Boolean>,
    isChecked: Boolean,
    viewModel: ServersViewModel,
    strings: AppStrings,
    colors: AppColors,
    config: VLESSConfig,
    isEnabled: Boolean,
    activeConfig: State<VLESSConfig?>,
    selectedTagIds: State<Set<String>>,
    selectedConfigIds: State<Set<String>>,
    searchQuery: State<String>,
    nameFilter: MutableState<String>,
    subtitleText: MutableState<String>,
    editingConfig: MutableState<VLESSConfig?>
) {
    // The membership checks use different keys: the tag set is tested with config.id, the
    // selection set with config.serverKey, and the active flag compares ids. The name callback
    // writes the same string into both nameFilter and subtitleText.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        // The checkbox appears only in selection mode. In that mode the row's first handler
        // toggles selection instead of selecting the server.
        if (selectionMode.value) {
            // Tapping the checkbox calls toggleSelection, the same call the row's first handler
            // makes in selection mode.
            Icon(if (isChecked) Icons.Default.CheckBox else Icons.Default.CheckBoxOutlineBlank, null,
                modifier = Modifier.padding(start = 12.dp).size(20.dp).clickable { viewModel.toggleSelection(config) },
                tint = if (isChecked) colors.primary else colors.iconSecondary)
        }
        // Arguments are passed by position: config, isActive, inTags, inSelection, select, ping, delete,
        // isEnabled, subtitle, modifier, a flag, and three value callbacks.
        ConfigItem(config, activeConfig.value?.id == config.id,
            selectedTagIds.value.contains(config.id),
            selectedConfigIds.value.contains(config.serverKey),
            { if (selectionMode.value) viewModel.toggleSelection(config) else vmState.selectConfig(config) },
            { viewModel.pingConfig(config) },
            { viewModel.deleteConfig(config) },
            isEnabled, searchQuery.value, Modifier.fillMaxWidth(), true,
            { strings.shareConfig(it) },
            { nameFilter.value = it; subtitleText.value = it },
            { editingConfig.value = it })
    }
}
