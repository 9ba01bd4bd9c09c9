/*
 * Builds the lazy-list item that edits a routing profile's remote source: a URL text field, a row
 * of update-interval chips, the last update time when the profile has one, and a button that
 * clears the URL. Both MutableState holders come from the caller, so every write here reaches the
 * caller's state and recomposes whatever reads it. Reads and writes go through getOptionalText,
 * setOptionalText, getTimeout and setTimeout rather than touching value directly.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.domain.model.RoutingProfile

internal class LazyEditorItem(private val colors: AppColors, private val profile: RoutingProfile, private val sourceUrl: MutableState<String>, private val interval: MutableState<Long>, private val strings: AppStrings) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // A new SourceSectionContent is built on each composition; it keeps no state of its own,
        // only the caller's holders, so rebuilding it loses nothing.
        showEditorSection("Source URL") { SourceSectionContent(colors, profile, sourceUrl, interval, strings)() }
    }

    private class SourceSectionContent(private val colors: AppColors, private val profile: RoutingProfile, private val sourceUrl: MutableState<String>, private val interval: MutableState<Long>, private val strings: AppStrings) : @Composable () -> Unit {
        @Composable
        override fun invoke() {
            // Each keystroke is written straight back through updateSourceUrl, and the field shows
            // whatever getOptionalText then reads.
            showEditorTextField("Source URL", getOptionalText(sourceUrl), { updateSourceUrl(it) }, placeholder = "https://example.com/routing.json")
            Spacer(modifier = Modifier.height(12.dp))
            Text(text = "Update interval", modifier = Modifier.padding(bottom = 8.dp), color = colors.textSecondary(), fontSize = 13.sp)
            // Interval options in seconds
            val options = listOf(43200L to "12 hours", 86400L to "24 hours", 259200L to "3 days", 604800L to "7 days")
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                for (option in options) {
                    // Labels follow from the seconds, e.g. 259200 = 3 × 86400 is shown as 3 days.
                    val value = option.component1()
                    val label = option.component2()
                    // Selection is exact equality, so an interval holding a value outside these
                    // four, such as 3600, highlights no chip.
                    val isSelected = getTimeout(interval) == value
                    Box(modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(if (isSelected) colors.accent() else colors.surface())
                        .border(1.dp, if (isSelected) colors.accent() else colors.border(), RoundedCornerShape(8.dp))
                        .clickable { selectInterval(value) }
                        .padding(horizontal = 10.dp, vertical = 6.dp), contentAlignment = Alignment.Center) {
                        Text(label, color = if (isSelected) Color.White else colors.textPrimary(), fontSize = 12.sp, fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal)
                    }
                }
            }
            val lastUpdated = profile.lastUpdated()
            // When no update time is known, the timestamp and its spacer are both left out.
            if (lastUpdated != null) {
                Spacer(modifier = Modifier.height(12.dp))
                // Date takes epoch milliseconds; the fixed day.month.year 24-hour pattern is
                // formatted in the device's default time zone.
                val dateStr = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date(lastUpdated))
                Text("Updated: $dateStr", color = colors.textSecondary(), fontSize = 12.sp)
            }
            Spacer(modifier = Modifier.height(12.dp))
            // Clearing writes an empty string through the same setter the text field uses.
            TextButton(onClick = { clearSourceUrl() }) { ClearButtonContent(strings, colors)(this) }
        }

        private fun updateSourceUrl(value: String) {
            setOptionalText(this.sourceUrl, value)
        }

        private fun selectInterval(secondsValue: Long) {
            setTimeout(this.interval, secondsValue)
        }

        private fun clearSourceUrl() {
            setOptionalText(this.sourceUrl, "")
        }

        /**
         * Slot content for TextButton, which passes its RowScope in; only the localized label is
         * drawn.
         */
        private class ClearButtonContent(private val strings: AppStrings, private val colors: AppColors) : @Composable (RowScope) -> Unit {
            @Composable
            override fun invoke(scope: RowScope) {
                Text(strings.clearSource(), color = colors.actionText(), fontSize = 13.sp)
            }
        }
    }
}
