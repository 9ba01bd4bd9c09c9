/*
 * Renders a usage summary card for a lazy list item, filled with the period figures from the
 * statistics state and titled by strings.usageTitle().
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.viewmodel.StatisticsUiState

internal class DetailsSectionContent(
    private val strings: AppStrings,
    private val state: State<StatisticsUiState>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The card gets period download, upload and duration here, while ListSectionContent passes
        // the all-time totals to the same card.
        UsageSummaryCard(
            title = strings.usageTitle(),
            totalDownload = getUsageState(state).periodDownload(),
            totalUpload = getUsageState(state).periodUpload(),
            totalDuration = getUsageState(state).periodDuration(),
        )
    }
}
