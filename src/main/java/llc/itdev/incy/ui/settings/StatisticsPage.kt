/*
 * Lays out the Statistics page as one lazy column, taking week usage, chart entries and the
 * chart's maximum from StatisticsViewModel and connection state from VpnController. Each section
 * is built as a function of its inputs and then called with the item scope, so it composes inside
 * its own lazy item.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import llc.itdev.incy.domain.model.ConnectionState
import llc.itdev.incy.koin
import llc.itdev.incy.presentation.localization.LocalAppStrings
import llc.itdev.incy.presentation.theme.LocalAppColors
import llc.itdev.incy.service.VpnController
import llc.itdev.incy.viewmodel.StatisticsViewModel

/** The Statistics page: the selected week's usage and chart, all-time totals, the running and the last session. */
@Composable
fun StatisticsPage(onBack: () -> Unit, viewModel: StatisticsViewModel = remember { koin() }) {
    val strings = LocalAppStrings.current
    val colors = LocalAppColors.current
    // collectAsState subscribes the page, so each new flow value recomposes the sections that read
    // it.
    val usage = viewModel.uiState.collectAsState()
    val entries = viewModel.weekEntries.collectAsState()
    val maxTotal = viewModel.maxTotal.collectAsState()
    // Only Connected counts; any other connection state hides the running-session card.
    val connected = VpnController.connectionState.collectAsState().value == ConnectionState.Connected
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item { TotalRowContent(onBack, strings, colors)(this) }
        item { with(PeriodNavigationRow(colors, viewModel, strings)) { invoke() } }
        item { DetailsSectionContent(strings, usage)(this) }
        item {
            Column(Modifier.settingsCard(colors)) { with(WeeklyUsageChartContent(strings, colors, entries.value, maxTotal.value)) { invoke() } }
        }
        item { MetricsRowContent(strings, colors, usage)(this) }
        item { ListSectionContent(strings, usage)(this) }
        if (connected) item { ProgressSectionContent(usage)(this) }
        // The last-connection card appears only when lastAccount gives a non-null value.
        if (usage.value.lastAccount() != null) item { TitleContent(usage)(this) }
    }
}
