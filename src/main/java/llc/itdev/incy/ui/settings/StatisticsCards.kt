/*
 * Draws the Statistics page cards from two shared pieces: StatCard puts a caption over a
 * settingsCard-styled column, and StatRow places a label that takes the leftover width beside its
 * value. Byte counts pass through formatBytes and durations through TimeFormatter before they
 * reach a row. Colors and texts come from the LocalAppColors and LocalAppStrings locals, so the
 * cards must be composed under the app's providers, while the back-arrow lambda takes strings and
 * colors as arguments instead.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.domain.model.ConnectionStats
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.localization.LocalAppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.presentation.theme.LocalAppColors
import llc.itdev.incy.util.TimeFormatter
import llc.itdev.incy.viewmodel.StatisticsUiState

fun getUsageState(state: State<StatisticsUiState>): StatisticsUiState = state.value
fun getSessionState(state: State<ConnectionStats>): ConnectionStats = state.value

/** Bytes as B, KB, MB, GB or TB (steps of 1024). */
internal fun formatBytes(bytes: Long): String {
    // Values under 1024, negatives included, show as whole bytes: 512 gives "512 B".
    if (bytes < 1024) return "$bytes B"
    var v = bytes.toDouble()
    var unit = 0
    // Divides by 1024 until below 1024 or the unit reaches TB: 1,572,864 becomes 1536 (KB), then
    // 1.5, giving "1.5 MB"; anything past TB stays in TB.
    while (v >= 1024 && unit < 4) { v /= 1024; unit++ }
    // One decimal place with the default locale's rounding and separator, so 1,048,575 bytes
    // (1023.999 KB) shows as "1024.0 KB".
    return "%.1f %s".format(v, "B KB MB GB TB".split(' ')[unit])
}

@Composable
private fun StatRow(label: String, value: String) {
    val colors = LocalAppColors.current
    // The label's weight takes the leftover width, pushing the value to the row's end.
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = colors.textSecondary, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Text(value, color = colors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
    }
}

@Composable
private fun StatCard(title: String, content: @Composable () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        CardCaption(title)
        // settingsCard comes before padding, so the padding falls inside whatever settingsCard
        // draws.
        Column(Modifier.settingsCard(LocalAppColors.current).padding(horizontal = 16.dp, vertical = 8.dp)) { content() }
    }
}

/** Download, upload and time connected; the list form adds the number of servers used. */
@Composable
fun UsageSummaryCard(
    title: String,
    totalDownload: Long,
    totalUpload: Long,
    totalDuration: Long,
    accountList: Boolean = false,
    accountInfoCount: Int = 0,
) {
    val strings = LocalAppStrings.current
    StatCard(title) {
        StatRow(strings.downloadLabel(), formatBytes(totalDownload))
        StatRow(strings.uploadLabel(), formatBytes(totalUpload))
        StatRow(strings.durationLabel(), TimeFormatter.format(totalDuration))
        // The servers row appears only for the list form; accountInfoCount is not shown otherwise.
        if (accountList) StatRow(strings.serversLabel(), accountInfoCount.toString())
    }
}

/** A small card: icon, value and label. */
@Composable
fun QuickStatCard(icon: ImageVector, label: String, value: String, accentColor: Color, modifier: Modifier) {
    val colors = LocalAppColors.current
    // The caller's modifier is applied first, so its size or weight sets the card's bounds before
    // the inner 16dp padding.
    Column(modifier.settingsCard(colors).padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // No content description: the value and label texts carry the meaning.
        Icon(icon, null, Modifier.size(22.dp), tint = accentColor)
        Text(value, color = colors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text(label, color = colors.textSecondary, fontSize = 12.sp)
    }
}

/** Traffic and speeds of the running connection. */
@Composable
fun CurrentSessionCard(sessionState: ConnectionStats) {
    val strings = LocalAppStrings.current
    StatCard(strings.currentSessionTitle()) {
        StatRow(strings.downloadLabel(), formatBytes(sessionState.downloadBytes))
        StatRow(strings.uploadLabel(), formatBytes(sessionState.uploadBytes))
        // Speeds reuse formatBytes with a per-second suffix, so 2048 shows as "2.0 KB/s".
        StatRow(strings.speedLabel(), "↓ ${formatBytes(sessionState.downloadSpeed)}/s  ↑ ${formatBytes(sessionState.uploadSpeed)}/s")
    }
}

/** The server of the last session ([account]) and its start and length ([status]). */
@Composable
fun LastConnectionCard(account: String, status: String) {
    val colors = LocalAppColors.current
    StatCard(LocalAppStrings.current.lastConnectionTitle()) {
        // Only top padding here, while status gets padding above and below, spacing the two lines
        // inside the card.
        Text(account, color = colors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 6.dp))
        Text(status, color = colors.textSecondary, fontSize = 13.sp, modifier = Modifier.padding(vertical = 6.dp))
    }
}

/**
 * The back arrow of the statistics header, as IconButton content. A function giving a lambda: a class
 * implementing `@Composable () -> Unit` lacks the erased `invoke(Object, Object)` and fails when composed.
 */
@Suppress("FunctionName")
internal fun StatisticsBackIconLambda(strings: AppStrings, colors: AppColors): @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, strings.backLabel(), Modifier.size(20.dp), tint = colors.iconTint())
}
