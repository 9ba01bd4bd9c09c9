/*
 * Wraps one fixed VLESSConfig and the shared selection state as a one-argument callback that
 * passes both to updateConfig.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.runtime.MutableState
import llc.itdev.incy.domain.model.VLESSConfig

internal class ConfigSelect(
    private val config: VLESSConfig,
    private val selectedConfig: MutableState<VLESSConfig?>
) : (VLESSConfig) -> Unit {

    override fun invoke(newConfig: VLESSConfig) {
        updateConfig(selectedConfig, config)
    }
}
