/*
 * Renders the all-time usage summary card as a lazy list item, with the account list turned on and
 * its account count, all taken from the statistics state.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.viewmodel.StatisticsUiState

internal class ListSectionContent(
    private val strings: AppStrings,
    private val state: State<StatisticsUiState>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Unlike DetailsSectionContent, this passes totals rather than period values, and it sets
        // accountList together with accountInfoCount.
        UsageSummaryCard(
            title = strings.listTitle(),
            totalDownload = getUsageState(state).totalDownload(),
            totalUpload = getUsageState(state).totalUpload(),
            totalDuration = getUsageState(state).totalDuration(),
            accountList = true,
            accountInfoCount = getUsageState(state).accountInfoCount(),
        )
    }
}
