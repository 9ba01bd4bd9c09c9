/*
 * Shows the last connection card as a lazy list item, using values from the statistics state.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import llc.itdev.incy.viewmodel.StatisticsUiState

internal class TitleContent(private val state: State<StatisticsUiState>) :
    @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The !! throws a NullPointerException when lastAccount() is null, so this item may be
        // composed only while a last account exists.
        LastConnectionCard(
            account = getUsageState(state).lastAccount()!!,
            status = getUsageState(state).lastStatus(),
        )
    }
}
