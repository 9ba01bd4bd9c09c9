package llc.itdev.incy.ui.settings

import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.viewmodel.VpnViewModel

/**
 * Selects this config through the VPN view model when invoked.
 */
internal class SelectConfigAction(
    private val actions: VpnViewModel,
    private val config: VLESSConfig
) : () -> Unit {

    override fun invoke() {
        actions.selectConfig(config)
    }
}
