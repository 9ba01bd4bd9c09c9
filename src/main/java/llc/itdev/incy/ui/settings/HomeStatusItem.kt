/*
 * Passes the latest traffic stats, uptime and a connected flag derived from the connection state
 * to LiveStatsRow as one lazy-list item.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import llc.itdev.incy.domain.model.ConnectionStats
import llc.itdev.incy.domain.model.ConnectionState

class HomeStatusItem(
    private val stats: State<ConnectionStats>,
    private val uptime: State<Long>,
    private val connectionState: State<ConnectionState>,
) {
    @Composable
    fun invoke(scope: LazyItemScope) = with(scope) {
        // Only the isConnected flag is forwarded, not the full state.
        LiveStatsRow(
            stats.value,
            uptime.value,
            connectionState.value.isConnected
        )
    }
}
