/*
 * Binds one VLESSConfig to the view model as a no-argument callback that calls toggleSelection
 * with the whole config.
 */
package llc.itdev.incy.ui.settings

import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.viewmodel.ServersViewModel

internal class ToggleConfigSelectionAction(
    private val controller: ServersViewModel,
    private val config: VLESSConfig
) : () -> Unit {

    override fun invoke() {
        controller.toggleSelection(config)
    }
}
