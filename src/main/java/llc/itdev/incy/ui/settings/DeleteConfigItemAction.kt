/*
 * Binds one config to a no-argument callback that toggles the bulk selection keyed by the config's
 * id and deletes nothing.
 */
package llc.itdev.incy.ui.settings

import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.viewmodel.ServersViewModel

internal class DeleteConfigItemAction(
    private val actions: ServersViewModel,
    private val config: VLESSConfig,
) : () -> Unit {
    override fun invoke() = actions.toggleBulkSelection(config.id)
}
