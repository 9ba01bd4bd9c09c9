/*
 * Binds one config into a no-argument callback that passes it to editor.toggleSelection each time
 * it runs.
 */
package llc.itdev.incy.ui.settings

import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.viewmodel.ServersViewModel

class ConfigEditAction(
    private val editor: ServersViewModel,
    private val config: VLESSConfig
) : () -> Unit {
    override fun invoke() {
        editor.toggleSelection(config)
    }
}
