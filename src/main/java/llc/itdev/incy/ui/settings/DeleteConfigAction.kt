/*
 * Binds one config to a no-argument callback that asks ServersViewModel to delete that config each
 * time it is invoked.
 */
package llc.itdev.incy.ui.settings

import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.viewmodel.ServersViewModel

internal class DeleteConfigAction(
    private val controller: ServersViewModel,
    private val config: VLESSConfig
) : () -> Unit {

    override fun invoke() {
        controller.deleteConfig(config)
    }
}
