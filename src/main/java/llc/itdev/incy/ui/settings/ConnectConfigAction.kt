/*
 * Binds one config to a no-argument callback that, on each call, passes that config to
 * VpnViewModel.testConfig.
 */
package llc.itdev.incy.ui.settings

import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.viewmodel.VpnViewModel

internal class ConnectConfigAction(
    private val viewModel: VpnViewModel,
    private val config: VLESSConfig,
) : () -> Unit {
    override fun invoke() = viewModel.testConfig(config)
}
