/*
 * Draws a row of two quick-stat cards as a lazy list item: one for total duration and one for the
 * current download speed. Both values are read from the statistics state when the item composes,
 * so a recomposition shows the current figures.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Timer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.viewmodel.StatisticsUiState
import llc.itdev.incy.util.TimeFormatter

internal class MetricsRowContent(
    private val strings: AppStrings,
    private val style: AppColors,
    private val state: State<StatisticsUiState>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Both cards take weight(1f), so they split evenly the width left after the 12dp gap: a
        // 300dp row gives each card 144dp.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The duration text comes from TimeFormatter, and the card uses the theme's accent
            // color.
            QuickStatCard(
                icon = Icons.Filled.Timer,
                label = strings.durationLabel(),
                value = TimeFormatter.format(getUsageState(state).totalDuration()),
                accentColor = style.accentColor(),
                modifier = Modifier.weight(1f),
            )

            // The speed is the current session's downloadSpeed passed through formatBytes with
            // "/s" appended. Its color is a fixed literal, not a color from AppColors.
            QuickStatCard(
                icon = Icons.Filled.Speed,
                label = strings.speedLabel(),
                value = formatBytes(getUsageState(state).sessionState().downloadSpeed) + "/s",
                accentColor = Color(0xFF4CAF50),
                modifier = Modifier.weight(1f),
            )
        }
    }
}
