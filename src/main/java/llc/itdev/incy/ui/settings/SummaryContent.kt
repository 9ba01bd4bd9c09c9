/*
 * Shows the current session card as a lazy list item. It is built from a ConnectionStats state
 * through getSessionState, not from the statistics UI state.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import llc.itdev.incy.domain.model.ConnectionStats

internal class SummaryContent(private val state: State<ConnectionStats>) :
    @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        CurrentSessionCard(sessionState = getSessionState(state))
    }
}
