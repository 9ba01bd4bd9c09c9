/*
 * Stores each config passed to the callback into the given nullable selected-config state through
 * writeConfig.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.runtime.MutableState
import llc.itdev.incy.domain.model.VLESSConfig

internal class UpdateSelectedConfigItemAction(
    private val selectedState: MutableState<VLESSConfig?>,
) : (VLESSConfig) -> Unit {
    override fun invoke(config: VLESSConfig) {
        writeConfig(selectedState, config)
    }
}
