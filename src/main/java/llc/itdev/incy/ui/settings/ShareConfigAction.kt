package llc.itdev.incy.ui.settings

import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.ui.components.ShareHelper
import llc.itdev.incy.presentation.ui.components.ToastManager

/**
 * Copies only the address (host:port, as the tile shows it), then shows the localized copied message as a success toast.
 */
internal class ShareConfigAction(private val strings: AppStrings) : (VLESSConfig) -> Unit {
    override fun invoke(config: VLESSConfig) {
        ShareHelper.copyToClipboard("${config.address}:${config.port}")
        ToastManager.showSuccess(strings.copiedMessage())
    }
}
