/*
 * Draws one config tile by reading the shared selection, checked, collapsed and status state
 * holders when it runs, so the tile recomposes whenever any of them changes. It works out the tile
 * flags, builds remembered callbacks that forward to the VPN and server view models, and passes
 * everything to ServerGridItem. The edit-related callbacks, which write into the editing state
 * holders, exist only while the tile is selected.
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

internal class HomeConfigLambda(
    private val config: VLESSConfig,
    private val callbacks: VpnViewModel,
    private val actions: ServersViewModel,
    private val expanded: Boolean,
    private val selected: Boolean,
    private val strings: AppStrings,
    private val selectedConfig: State<VLESSConfig?>,
    private val selectedIds: State<Set<String>>,
    private val collapsedIds: State<Set<String>>,
    private val statusText: State<String>,
    private val editedText: MutableState<String>,
    private val editedLabel: MutableState<String>,
    private val editingConfig: MutableState<VLESSConfig?>,
) {
    @Composable
    operator fun invoke() {
        // A tile counts as selected only when its id equals the id of the config currently held in
        // the shared selection.
        val isSelected = selectedConfig.value?.id == config.id
        // Checked is set membership by id, for example selectedIds {"a", "b"} with config.id "b"
        // gives true.
        val isChecked = selectedIds.value.contains(config.id)
        // Collapse is keyed by serverKey, not id, so every config sharing a serverKey collapses or
        // expands together.
        val isCollapsed = collapsedIds.value.contains(config.serverKey)
        // Keying remember on the view model and config keeps each callback's identity across
        // recompositions and rebuilds it only when either changes.
        val onSelect: () -> Unit = remember(callbacks, config) { ConfigSelectAction(callbacks, config) }
        // The config is selected before connect is called, so the selection already points at it
        // when the connection starts.
        val onConnect: () -> Unit = remember(callbacks, config) { { callbacks.selectConfig(config); callbacks.connect(config) } }
        val onEdit: () -> Unit = remember(actions, config) { ConfigEditAction(actions, config) }
        val status = statusText.value
        val modifier = Modifier.fillMaxWidth()
        // The extra item callbacks are only handed over while the item is selected.
        val onStringsAction = if (selected) remember(strings) { ShareConfigAction(strings) } else null
        // With no keys, this remembers the first instance, which keeps writing into the same two
        // state holders.
        val onTextAction = if (selected) remember { UpdateConfigFieldsAction(editedText, editedLabel) } else null
        val onConfigAction = if (selected) remember { UpdateSelectedConfigAction(editingConfig) } else null
        ServerGridItem(
            config,
            isSelected,
            isChecked,
            isCollapsed,
            onSelect,
            onConnect,
            onEdit,
            expanded,
            status,
            modifier,
            selected,
            onStringsAction,
            onTextAction,
            onConfigAction,
        )
    }
}
