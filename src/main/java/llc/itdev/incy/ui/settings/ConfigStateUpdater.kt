/*
 * Adapts writeConfig into a one-argument callback, so each config it receives is written into the
 * held Compose state.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.runtime.MutableState
import llc.itdev.incy.domain.model.VLESSConfig

class ConfigStateUpdater(private val configState: MutableState<VLESSConfig?>) : (VLESSConfig) -> Unit {
    override fun invoke(config: VLESSConfig) {
        writeConfig(configState, config)
    }
}
