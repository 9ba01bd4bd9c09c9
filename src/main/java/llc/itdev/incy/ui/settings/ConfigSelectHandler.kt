/*
 * A callback that takes a VLESSConfig and fills two Compose text states: the name field gets the
 * config's name, and the link field gets a link built from it.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.runtime.MutableState
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.viewmodel.ServersViewModel

internal class ConfigSelectHandler(
    private val formatter: ServersViewModel,
    private val nameState: MutableState<String>,
    private val linkState: MutableState<String>,
) : (VLESSConfig) -> Unit {

    override fun invoke(
        config: VLESSConfig,
    ) {
        updateNameField(
            nameState,
            config.name
        )
        // The link text is computed by formatter.buildLink from the whole config each time a
        // config is selected.
        updateLinkField(
            linkState,
            formatter.buildLink(config)
        )
    }
}
