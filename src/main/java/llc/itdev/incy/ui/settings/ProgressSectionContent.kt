/*
 * Shows the current session card as a lazy list item, with the session state taken from the
 * statistics state through getUsageState.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import llc.itdev.incy.viewmodel.StatisticsUiState

internal class ProgressSectionContent(private val state: State<StatisticsUiState>) :
    @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        CurrentSessionCard(sessionState = getUsageState(state).sessionState())
    }
}
