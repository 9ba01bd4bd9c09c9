/*
 * Renders a usage section: a title, then a 120 dp row holding one vertical bar and day label per
 * UsageEntry, in list order. Each bar's height comes from the entry's primary plus secondary total
 * measured against the maxTotal passed in. Bars keep their proportions only when maxTotal is at
 * least the largest total; a smaller value clamps more bars to full height. Nothing is remembered
 * between compositions, so every sum and fraction is recomputed each time.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.viewmodel.UsageEntry

/**
 * Draws one bar per entry, scaled against maxTotal. A total above maxTotal draws a full 100 dp bar.
 */
internal class WeeklyUsageChartContent(
    private val strings: AppStrings,
    private val palette: AppColors,
    private val entries: List<UsageEntry>,
    private val maxTotal: Long,
) {
    @Composable
    @Suppress("unused")
    operator fun ColumnScope.invoke() {
        // The 16 dp padding applies inside this column, around both the title and the bar row.
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = strings.weeklyUsageTitle(),
                color = palette.secondaryText(),
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
            )
            Spacer(Modifier.height(16.dp))
            // The fixed 120 dp keeps the row's height even when entries is empty. Bottom alignment
            // sets each item column, whose height depends on its bar, on the foot of the row, so
            // labels line up and bars rise upward. A full bar takes 100 dp plus the 8 dp spacer,
            // leaving 12 dp for the label.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(120.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Bottom,
            ) {
                // The plotted total is the sum of both totals, so an entry with primary 20 and
                // secondary 10 is drawn as 30.
                entries.forEach { entry ->
                    val total = entry.primaryTotal() + entry.secondaryTotal()
                    // With maxTotal 0 the division is skipped and every bar falls to the 4 dp
                    // minimum. Example: total 30 and maxTotal 120 give 0.25, a 25 dp bar. A total
                    // above maxTotal is clamped to 1.
                    val fraction = if (maxTotal > 0) (total.toFloat() / maxTotal).coerceAtMost(1f) else 0f

                    // Weight 1f gives every entry an equal slice of the row width, and the 24 dp
                    // bar is centered within its slice.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // Bar height is the entry's share of the maximum, never below 4 dp
                        Box(
                            modifier = Modifier
                                .width(24.dp)
                                .height((fraction * 100).coerceAtLeast(4f).dp)
                                .clip(RoundedCornerShape(topStart = 4.dp, topEnd = 4.dp))
                                .background(palette.primary()),
                        )
                        Spacer(Modifier.height(8.dp))
                        Text(
                            text = entry.dayLabel(),
                            color = palette.secondaryText(),
                            fontSize = 11.sp,
                        )
                    }
                }
            }
        }
    }
}
