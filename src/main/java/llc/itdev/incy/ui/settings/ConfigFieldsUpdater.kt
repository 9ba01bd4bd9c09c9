/*
 * Copies a config's name and address into two Compose states whenever it is called, using setText
 * and updateText respectively.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.runtime.MutableState
import llc.itdev.incy.domain.model.VLESSConfig

class ConfigFieldsUpdater(
    private val nameState: MutableState<String>,
    private val addressState: MutableState<String?>
) : (VLESSConfig) -> Unit {
    override fun invoke(config: VLESSConfig) {
        setText(nameState, config.name)
        updateText(addressState, config.address)
    }
}
