package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import llc.itdev.incy.domain.model.ConnectionStats

internal class SummaryContent(private val state: State<ConnectionStats>) :
    Function3<LazyItemScope, Composer?, Int, Unit> {
    public override fun invoke(
        p1: LazyItemScope,
        p2: Composer?,
        p3: Int,
    ) {
        // This item reads ConnectionStats through getSessionState. The other sections read
        // StatisticsUiState through getUsageState.
        CurrentSessionCard(sessionState = getSessionState(state))
    }
}
