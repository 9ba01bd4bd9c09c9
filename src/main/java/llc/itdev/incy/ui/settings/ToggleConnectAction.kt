/*
 * A no-argument callback that either toggles this config's bulk selection or selects it, chosen by
 * a Boolean state.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.runtime.State
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.viewmodel.ServersViewModel
import llc.itdev.incy.viewmodel.VpnViewModel

internal class ToggleConnectAction(
    private val actions: ServersViewModel,
    private val config: VLESSConfig,
    private val repository: VpnViewModel,
    private val isConnected: State<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The state is read on each call, so its current value picks the branch.
        if (readReady(isConnected)) actions.toggleBulkSelection(config.id)
        else repository.selectConfig(config)
    }
}
