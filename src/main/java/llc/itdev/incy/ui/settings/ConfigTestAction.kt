/*
 * Wraps a view model's testConfig call for one fixed config as a no-argument function, usable
 * wherever a click handler is expected.
 */
package llc.itdev.incy.ui.settings

import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.viewmodel.VpnViewModel

class ConfigTestAction(
    private val handler: VpnViewModel,
    private val config: VLESSConfig
) : () -> Unit {
    /**
     * Runs the view model's testConfig for the held config.
     */
    override fun invoke() {
        handler.testConfig(config)
    }
}
