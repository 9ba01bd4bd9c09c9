/*
 * Handles a copy-address request as a plain (VLESSConfig) -> Unit callback: each call puts the
 * given config's address on the clipboard, then shows a success toast whose text comes from
 * viewModel.
 */
package llc.itdev.incy.ui.settings

import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.presentation.ui.components.ShareHelper
import llc.itdev.incy.presentation.ui.components.ToastManager

class CopyAddressHandler(
    private val viewModel: llc.itdev.incy.presentation.localization.AppStrings
) : (VLESSConfig) -> Unit {
    /**
     * Copies only the config's address to the clipboard, then shows the localized copied toast.
     */
    override fun invoke(config: VLESSConfig) {
        ShareHelper.copyToClipboard(config.address)
        ToastManager.showSuccess(viewModel.copied())
    }
}
