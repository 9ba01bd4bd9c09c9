/*
 * Draws one server as a compact tile, plus the latency indicator used by the tile and by other
 * server rows. ServerGridItem builds the highlighted name, then lays out a header row, a protocol
 * line and a button row whose actions all arrive as callbacks. Deletion goes through
 * LocalConfirmTileDelete when a provider has set it. LatencyText reads two preference flows from a
 * PreferencesManager obtained through koin, and picks its look from them and the millisecond
 * value.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.koin
import llc.itdev.incy.presentation.localization.LocalAppStrings
import llc.itdev.incy.presentation.theme.LocalAppColors

/**
 * One server tile: tap selects it; its buttons connect, delete and (when given) copy the
 * address, or edit it: load it into the edit fields and pick it. [isEnabled] enables the buttons,
 * [isBulkSelected] shows a tick, [searchQuery] is highlighted in the name, [isExpanded] adds
 * the address line.
 */
@Composable
fun ServerGridItem(
    config: VLESSConfig,
    isSelected: Boolean,
    isEnabled: Boolean,
    isBulkSelected: Boolean,
    onSelect: () -> Unit,
    onConnect: () -> Unit,
    onDelete: () -> Unit,
    isConnected: Boolean,
    searchQuery: String,
    modifier: Modifier = Modifier,
    isExpanded: Boolean = false,
    onShare: ((VLESSConfig) -> Unit)? = null,
    onEdit: ((VLESSConfig) -> Unit)? = null,
    onSelected: ((VLESSConfig) -> Unit)? = null,
) {
    val colors = LocalAppColors.current
    val strings = LocalAppStrings.current
    val name = buildAnnotatedString {
        // A blank query never highlights, and only the first case-insensitive match is styled. For
        // example, name "Frankfurt 2" with query "furt" gives at = 5, so "Frank" is plain, "furt"
        // is bold and " 2" is plain.
        val at = if (searchQuery.isBlank()) -1 else config.name.indexOf(searchQuery, ignoreCase = true)
        if (at < 0) append(config.name) else {
            append(config.name.take(at))
            withStyle(SpanStyle(color = colors.primary, fontWeight = FontWeight.Bold)) { append(config.name.substring(at, at + searchQuery.length)) }
            append(config.name.drop(at + searchQuery.length))
        }
    }
    val ping = config.latency
    Surface(
        onClick = onSelect, modifier = modifier, shape = RoundedCornerShape(10.dp), color = colors.card,
        border = BorderStroke(if (isSelected) 2.dp else 1.dp, if (isConnected) colors.success else if (isSelected) colors.primary else colors.border)
    ) {
        Column(Modifier.padding(start = 10.dp, top = 8.dp, end = 4.dp, bottom = 2.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The tick sits before the name only while the tile is bulk-selected.
                if (isBulkSelected) Icon(Icons.Default.CheckCircle, strings.tickedDescription, Modifier.size(14.dp).padding(end = 4.dp), tint = colors.primary)
                Text(name, Modifier.weight(1f), color = colors.textPrimary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                LatencyText(ping, Modifier.padding(end = 6.dp))
            }
            // When collapsed, only the protocol label shows. When expanded, the line becomes the
            // label followed by " · address:port".
            Text(config.protocol.label + if (isExpanded) " · ${config.address}:${config.port}" else "",
                color = colors.textMuted, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // While connected, the button shows the power icon in the success colour and is
                // disabled, so onConnect fires only from an enabled tile that is not connected.
                TileButton(if (isConnected) Icons.Default.PowerSettingsNew else Icons.Default.PlayArrow,
                    if (isConnected) strings.connectedStatus else strings.connectAction, isEnabled && !isConnected, if (isConnected) colors.success else colors.primary, onConnect)
                // The copy button is drawn only when onShare is given, and it passes this tile's
                // config to it.
                onShare?.let { TileButton(Icons.Default.ContentCopy, strings.copyAddressLabel, isEnabled, colors.textSecondary) { it(config) } }
                if (onEdit != null || onSelected != null) {
                    // One button serves both callbacks: a tap calls onEdit first, then onSelected,
                    // and skips whichever is null.
                    TileButton(Icons.Default.Edit, strings.edit, isEnabled, colors.textSecondary) { onEdit?.invoke(config); onSelected?.invoke(config) }
                }
                Spacer(Modifier.weight(1f).width(0.dp))
                val confirm = LocalConfirmTileDelete.current
                // When a provider is set, onDelete is handed to it to run after confirmation. With
                // the default null, the tap deletes at once.
                TileButton(Icons.Default.Delete, strings.delete, isEnabled, colors.error) { confirm?.invoke(onDelete) ?: onDelete() }
            }
        }
    }
}

/** Asks before a tile's deletion runs (HomeScreen provides it). */
internal val LocalConfirmTileDelete = staticCompositionLocalOf<((() -> Unit) -> Unit)?> { null }

/**
 * A 32 dp icon button. A disabled button keeps its tint at 40% alpha instead of changing colour.
 */
@Composable
private fun TileButton(icon: ImageVector, label: String, enabled: Boolean, tint: androidx.compose.ui.graphics.Color, onClick: () -> Unit) {
    IconButton(onClick, Modifier.size(32.dp), enabled = enabled) {
        Icon(icon, label, Modifier.size(18.dp), tint = if (enabled) tint else tint.copy(alpha = 0.4f))
    }
}


/**
 * A server's latency as the settings ask: nothing while Show ping is off; else by the Ping page's
 * display mode, the number ("time"), three bars ("bars"), both, or three dots ("dots"), the bars and
 * dots lit by how fast it is. A failed ping (negative) is "n/a", one not yet measured "—".
 */
@Composable
fun LatencyText(ms: Int?, modifier: Modifier = Modifier) {
    // remember keeps one koin lookup across recompositions instead of repeating it on each pass.
    val preferences = remember { koin<PreferencesManager>() }
    // Collecting both flows means any change to these settings recomposes every visible latency
    // indicator.
    val shown by preferences.pingEnabled.flow.collectAsState()
    val mode by preferences.pingDisplayMode.flow.collectAsState()
    val colors = LocalAppColors.current
    // Both flows are collected before this return, so turning Show ping back on redraws the
    // indicator.
    if (!shown) return
    if (ms == null || ms < 0) return Text(if (ms == null) "—" else "n/a", modifier, if (ms == null) colors.textMuted else colors.error, fontSize = 11.sp)
    // Example levels: 120 ms gives level 3, 450 ms gives level 2, and 800 ms or more gives level
    // 1. Exactly 300 ms already falls to level 2.
    val level = when { ms < 300 -> 3; ms < 800 -> 2; else -> 1 }
    // The level indexes the palette from slow to fast: 1 is the error colour, 2 the warning
    // colour, 3 the success colour.
    val color = listOf(colors.error, colors.warning, colors.success)[level - 1]
    // The row is always described as "N ms" for accessibility, even when only bars or dots are
    // drawn.
    Row(modifier.semantics { contentDescription = "$ms ms" }, Arrangement.spacedBy(2.dp), Alignment.CenterVertically) {
        // Every mode except "time" draws three marks and lights the first level of them. An
        // unrecognised mode string therefore draws bars without the number.
        if (mode != "time") (1..3).forEach {
            val lit = if (it <= level) color else colors.border
            // Dots are 6 dp circles. Bars are 3 dp wide and grow to 6, 9 and 12 dp tall.
            if (mode == "dots") Box(Modifier.size(6.dp).background(lit, CircleShape))
            else Box(Modifier.size(3.dp, (3 + 3 * it).dp).background(lit, RoundedCornerShape(1.dp)))
        }
        // The number appears only in "time" and "both" modes, tinted with the same level colour.
        if (mode == "time" || mode == "both") Text("$ms ms", Modifier.padding(start = 2.dp), color, fontSize = 11.sp)
    }
}
