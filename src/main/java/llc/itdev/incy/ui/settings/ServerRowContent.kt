/*
 * Draws one server row for bulk-selection mode: a checkbox icon, the remark and an optional
 * latency label. Tapping anywhere on the row asks the view model to toggle this config's id. The
 * checkbox look comes only from the selected flag passed in, so the row changes only after the
 * caller recomposes it with a new value.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.CheckBoxOutlineBlank
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.viewmodel.ServersViewModel

internal class ServerRowContent(
    private val controller: ServersViewModel,
    private val config: VLESSConfig,
    private val selected: Boolean,
    private val colors: AppColors
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // clickable comes before padding, so the tap area spans the full width, including the 14dp
        // start inset.
        Row(modifier = Modifier.fillMaxWidth().clickable { controller.toggleBulkSelection(config.id) }.padding(start = 14.dp), verticalAlignment = Alignment.CenterVertically) {
            // contentDescription is null because the remark beside the icon already labels the
            // row. The accent tint marks a selected row.
            Icon(imageVector = if (selected) Icons.Default.CheckBox else Icons.Default.CheckBoxOutlineBlank, contentDescription = null, modifier = Modifier.size(20.dp), tint = if (selected) colors.accent else colors.textSecondary)
            Spacer(Modifier.width(8.dp))
            // weight(1f) gives the remark all leftover width, which keeps the latency label at the
            // end. Long remarks are cut to one line with an ellipsis.
            Text(text = config.remark, fontSize = 13.sp, color = colors.textPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
            // A negative ping means the server could not be reached
            config.pingMs?.let { ping -> LatencyText(ping) }
            // Matches the 14dp start padding so both edges have the same inset.
            Spacer(Modifier.width(14.dp))
        }
    }
}
