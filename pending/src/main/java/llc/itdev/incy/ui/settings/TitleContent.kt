package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import llc.itdev.incy.viewmodel.StatisticsUiState

internal class TitleContent(private val state: State<StatisticsUiState>) :
    Function3<LazyItemScope, Composer?, Int, Unit> {
    public override fun invoke(
        p1: LazyItemScope,
        p2: Composer?,
        p3: Int,
    ) {
        // lastAccount() must be non-null whenever this item is composed. Otherwise the !! throws
        // NullPointerException.
        LastConnectionCard(
            account = getUsageState(state).lastAccount()!!,
            status = getUsageState(state).lastStatus(),
        )
    }
}
