/*
 * Binds one config to ServersViewModel.toggleSelection as a no-argument function, usable wherever
 * a plain click callback is expected.
 */
package llc.itdev.incy.ui.settings

import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.viewmodel.ServersViewModel

/**
 * Passes the whole config to toggleSelection, not just its id.
 */
internal class ToggleDeleteSelectionAction(
    private val actions: ServersViewModel,
    private val config: VLESSConfig,
) : () -> Unit {
    override fun invoke() = actions.toggleSelection(config)
}
