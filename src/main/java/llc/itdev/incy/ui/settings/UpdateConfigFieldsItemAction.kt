/*
 * Fills the name and address text states from each config passed in, using setText for the name
 * and updateText for the address.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.runtime.MutableState
import llc.itdev.incy.domain.model.VLESSConfig

internal class UpdateConfigFieldsItemAction(
    private val nameState: MutableState<String>,
    private val addressState: MutableState<String>,
) : (VLESSConfig) -> Unit {
    override fun invoke(config: VLESSConfig) {
        setText(nameState, config.name)
        updateText(addressState, config.address)
    }
}
