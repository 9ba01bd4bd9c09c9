/*
 * Renders a protocol picker as one lazy-list item, taking the available protocols and the current
 * choice from two Compose states supplied at construction. Each selection the picker reports goes
 * straight to the view model's setSelectedProtocol, so the view model, not this class, keeps the
 * chosen value.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import llc.itdev.incy.domain.model.ProxyProtocol
import llc.itdev.incy.viewmodel.ServersViewModel

internal class ProtocolItem(
    private val viewModel: ServersViewModel,
    private val protocolsState: State<List<ProxyProtocol>>,
    private val selectedProtocolState: State<ProxyProtocol?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val views = readProtocolList(protocolsState)
        val selectedProtocol = readProtocol(selectedProtocolState)

        ProtocolPicker(
            protocols = views,
            selectedProtocol = selectedProtocol,
            onProtocolSelected = {
                onProtocolSelected(viewModel, it)
            }
        )
    }

    /**
     * A null selection is passed on to the view model unchanged.
     */
    private fun onProtocolSelected(viewModel: ServersViewModel, it: ProxyProtocol?){
        viewModel.setSelectedProtocol(it)
    }
}
