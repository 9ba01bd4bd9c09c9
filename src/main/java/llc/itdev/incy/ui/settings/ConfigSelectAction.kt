/*
 * Binds one config into a no-argument callback that passes it to handler.selectConfig each time it
 * runs.
 */
package llc.itdev.incy.ui.settings

import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.viewmodel.VpnViewModel

class ConfigSelectAction(
    private val handler: VpnViewModel,
    private val config: VLESSConfig
) : () -> Unit {
    override fun invoke() {
        handler.selectConfig(config)
    }
}
