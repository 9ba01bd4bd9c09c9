/*
 * Wraps the VPN view model into a lazy-list item whose content is built by ItemActions.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import llc.itdev.incy.viewmodel.VpnViewModel

class HomeActionItem(
    private val viewModel: VpnViewModel,
) {
    @Composable
    fun invoke(scope: LazyItemScope) = with(scope) {
        ItemActions(viewModel)
    }
}
