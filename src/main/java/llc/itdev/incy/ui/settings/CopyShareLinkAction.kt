/*
 * Binds one server config into a (VLESSConfig) -> Unit callback. Each call has ServersViewModel
 * copy that config's share link, then shows a success toast with the copiedMessage text from the
 * strings.
 */
package llc.itdev.incy.ui.settings

import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.ui.components.ToastManager
import llc.itdev.incy.viewmodel.ServersViewModel

internal class CopyShareLinkAction(
    private val controller: ServersViewModel,
    private val config: VLESSConfig,
    private val settings: AppStrings
) : (VLESSConfig) -> Unit {

    /**
     * Copies the share link of the captured config, then shows the copied toast; the argument is
     * not read.
     */
    override fun invoke(newConfig: VLESSConfig) {
        controller.copyShareLink(config)
        ToastManager.showSuccess(settings.copiedMessage)
    }
}
