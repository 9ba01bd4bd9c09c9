/*
 * Renders one server row as a composable lambda. It reads the shared selection, checked-id and
 * pending-tag states, works out three flags for this config, and passes them to showVlessConfig
 * along with a set of callback objects. Each callback is wrapped in remember, keyed on the values
 * it captures, so recomposition reuses the same instance until one of those keys changes. The
 * MutableState holders passed in are written by the handlers, not by this class.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.viewmodel.ServersViewModel
import llc.itdev.incy.viewmodel.VpnViewModel

internal class ServerCardContent(
    private val config: VLESSConfig,
    private val viewModel: VpnViewModel,
    private val formatter: ServersViewModel,
    private val actions: AppStrings,
    private val enabled: Boolean,
    private val label: String,
    private val selectedConfig: State<VLESSConfig?>,
    private val selectedIds: State<Set<String>>,
    private val pendingIds: State<Set<String>>,
    private val editedConfig: MutableState<VLESSConfig?>,
    private val nameField: MutableState<String>,
    private val linkField: MutableState<String>,
    private val configHolder: MutableState<VLESSConfig?>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // The row is active only when the selected config's id equals this one; a null selection
        // leaves every row inactive.
        val isActive = selectedConfig.readConfig()?.id == config.id
        // Checked state is looked up by config id, while pending state below is looked up by
        // config tag, so the two sets hold different kinds of keys.
        val isChecked = selectedIds.readSelection().contains(config.id)
        val isPending = pendingIds.readTags().contains(config.tag)

        showVlessConfig(
            config = config,
            isActive = isActive,
            isChecked = isChecked,
            isPending = isPending,
            onToggleClick = remember(viewModel, config) {
                ConfigToggleAction(
                    viewModel,
                    config
                )
            },
            onCheckClick = remember(formatter, config) {
                ConfigCheckAction(
                    formatter,
                    config
                )
            },
            onEditClick = remember(formatter, config) {
                ConfigEditAction(
                    formatter,
                    config
                )
            },
            onItemClick = remember(config) {
                // Keyed only on config, so the editedConfig holder captured on the first
                // composition is kept even if a different holder is passed later with the same
                // config.
                ConfigSelect(
                    config,
                    editedConfig
                )
            },
            onSaveClick = remember(formatter, config, actions) {
                CopyShareLinkAction(
                    formatter,
                    config,
                    actions
                )
            },
            onDeleteClick = remember(formatter, config) {
                ConfigDeleteAction(
                    formatter,
                    config
                )
            },
            enabled = enabled,
            label = label,
            showActions = true,
            onSelectionChange = remember(formatter) {
                // Keyed only on formatter, so nameField and linkField are captured once and reused
                // while formatter stays the same.
                ConfigSelectHandler(
                    formatter,
                    nameField,
                    linkField
                )
            },
            onConfigChange = remember {
                // With no keys, this handler is created once for this composition slot and keeps
                // the first configHolder it was given.
                ConfigStoreHandler(
                    configHolder
                )
            },
        )
    }
}
