/*
 * Wraps selecting one fixed config on the VPN view model as a plain no-argument callback object.
 */
package llc.itdev.incy.ui.settings

import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.viewmodel.VpnViewModel

internal class SelectConfigAction(
    private val actions: VpnViewModel,
    private val config: VLESSConfig,
) : () -> Unit {
    override operator fun invoke() {
        actions.selectConfig(config)
    }
}
