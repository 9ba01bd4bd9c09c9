/*
 * A callback that forwards each VLESSConfig it receives, together with a shared nullable
 * selected-config state, to updateEditState; the server card uses it as its onConfigChange
 * handler.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.runtime.MutableState
import llc.itdev.incy.domain.model.VLESSConfig

internal class ConfigStoreHandler(
    private val selectedState: MutableState<VLESSConfig?>,
) : (VLESSConfig) -> Unit {

    override fun invoke(
        config: VLESSConfig,
    ) {
        updateEditState(
            selectedState,
            config
        )
    }
}
