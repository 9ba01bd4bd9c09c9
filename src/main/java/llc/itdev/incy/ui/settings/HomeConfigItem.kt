/*
 * Feeds the current connection state and selected config into ConnectionStatusText as one
 * lazy-list item.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import llc.itdev.incy.domain.model.ConnectionState
import llc.itdev.incy.domain.model.VLESSConfig

class HomeConfigItem(
    private val connectionState: State<ConnectionState>,
    private val selectedConfig: State<VLESSConfig?>,
) {
    @Composable
    fun invoke(scope: LazyItemScope) = with(scope) {
        // Reading each value during composition makes the item recompose when either state
        // changes.
        ConnectionStatusText(
            connectionState.value,
            selectedConfig.value
        )
    }
}
