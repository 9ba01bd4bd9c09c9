/*
 * Renders the connection button for a lazy list, passing it the current connection state and a
 * click handler that calls toggleConnection on the VPN view model.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import llc.itdev.incy.domain.model.ConnectionState
import llc.itdev.incy.viewmodel.VpnViewModel

class HomeToggleItem(
    private val viewModel: VpnViewModel,
    private val connectionState: State<ConnectionState>,
) {
    @Composable
    fun invoke(scope: LazyItemScope) = with(scope) {

        val state = connectionState.value

        // Remembered per view model, so the same lambda instance survives recompositions caused by
        // state changes.
        val onClick = remember(viewModel) { { toggleConnection(viewModel) } }

        CenteredConnectionButton(
            connectionState = state,
            onClick = onClick
        )
    }

    private fun toggleConnection(viewModel: VpnViewModel) {
        viewModel.toggleConnection()
    }
}
