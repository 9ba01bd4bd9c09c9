/*
 * Binds one VLESSConfig to the view model as a no-argument callback that asks the controller to
 * ping it.
 */
package llc.itdev.incy.ui.settings

import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.viewmodel.ServersViewModel

internal class PingConfigAction(
    private val controller: ServersViewModel,
    private val config: VLESSConfig
) : () -> Unit {

    override fun invoke() {
        controller.pingConfig(config)
    }
}
