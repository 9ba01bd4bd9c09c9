package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.viewmodel.StatisticsUiState

internal class ListSectionContent(
    private val viewModel: AppStrings,
    private val state: State<StatisticsUiState>,
) : Function3<LazyItemScope, Composer?, Int, Unit> {
    public override fun invoke(
        p1: LazyItemScope,
        p2: Composer?,
        p3: Int,
    ) {
        // accountList = true together with accountInfoCount selects the card's list form.
        // DetailsSectionContent omits both and so gets their default values.
        UsageSummaryCard(
            title = viewModel.listTitle(),
            totalDownload = getUsageState(state).totalDownload(),
            totalUpload = getUsageState(state).totalUpload(),
            totalDuration = getUsageState(state).totalDuration(),
            accountList = true,
            accountInfoCount = getUsageState(state).accountInfoCount(),
        )
    }
}
