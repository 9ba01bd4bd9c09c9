package llc.itdev.incy.ui.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.presentation.theme.LocalAppColors

/**
 * One server tile: tap selects it; its buttons connect, delete and (when given) copy the
 * address, load it into the edit fields or pick it. [isEnabled] enables the buttons,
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
    val name = buildAnnotatedString {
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
                if (isBulkSelected) Icon(Icons.Default.CheckCircle, "Ticked", Modifier.size(14.dp).padding(end = 4.dp), tint = colors.primary)
                Text(name, Modifier.weight(1f), color = colors.textPrimary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(
                    when { ping == null -> "—"; ping < 0 -> "timeout"; else -> "$ping ms" },
                    Modifier.padding(end = 6.dp), fontSize = 11.sp,
                    color = when { ping == null -> colors.textMuted; ping < 0 -> colors.error; else -> colors.success }
                )
            }
            Text(config.protocol.label + if (isExpanded) " · ${config.address}:${config.port}" else "",
                color = colors.textMuted, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Row(verticalAlignment = Alignment.CenterVertically) {
                TileButton(if (isConnected) Icons.Default.PowerSettingsNew else Icons.Default.PlayArrow,
                    if (isConnected) "Connected" else "Connect", isEnabled && !isConnected, if (isConnected) colors.success else colors.primary, onConnect)
                onShare?.let { TileButton(Icons.Default.ContentCopy, "Copy address", isEnabled, colors.textSecondary) { it(config) } }
                onEdit?.let { TileButton(Icons.Default.Edit, "Edit", isEnabled, colors.textSecondary) { it(config) } }
                onSelected?.let { TileButton(Icons.Default.Info, "Details", isEnabled, colors.textSecondary) { it(config) } }
                Spacer(Modifier.weight(1f).width(0.dp))
                val confirm = LocalConfirmTileDelete.current
                TileButton(Icons.Default.Delete, "Delete", isEnabled, colors.error) { confirm?.invoke(onDelete) ?: onDelete() }
            }
        }
    }
}

/** Asks before a tile's deletion runs (HomeScreen provides it). */
internal val LocalConfirmTileDelete = staticCompositionLocalOf<((() -> Unit) -> Unit)?> { null }

@Composable
private fun TileButton(icon: ImageVector, label: String, enabled: Boolean, tint: androidx.compose.ui.graphics.Color, onClick: () -> Unit) {
    IconButton(onClick, Modifier.size(32.dp), enabled = enabled) {
        Icon(icon, label, Modifier.size(18.dp), tint = if (enabled) tint else tint.copy(alpha = 0.4f))
    }
}
