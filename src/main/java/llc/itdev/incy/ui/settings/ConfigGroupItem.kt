/*
 * Draws the header row for a list of VLESS configs, and it has two layouts chosen by
 * readReady(selectionMode). The normal layout shows an expand arrow, a count badge and action
 * buttons. The bulk-selection layout shows the selected count plus select-all, rename and close
 * actions. Expansion and selection changes go to ServersViewModel, and pinging goes to
 * VpnViewModel. Dialog visibility lives in caller-owned MutableState flags, which the small
 * private helpers at the end of the file only ever set to true.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.viewmodel.ServersViewModel
import llc.itdev.incy.viewmodel.VpnViewModel

/**
 * The header is stateless apart from what it reads from its parameters. The configs list drives
 * the badge, whether the delete and select buttons appear, and the ping-busy check. groupKey is
 * used only for expanding and collapsing.
 */
@Composable
internal fun ConfigGroupItem(
    expanded: Boolean, configs: List<VLESSConfig>, colors: AppColors, viewModel: ServersViewModel,
    selectionMode: State<Boolean>, groupKey: String, strings: AppStrings, pingController: VpnViewModel,
    selectedIds: State<Set<String>>, showRenameDialog: MutableState<Boolean>,
    showDeleteDialog: MutableState<Boolean>, excludedIds: State<Set<String>>,
    showSettingsDialog: MutableState<Boolean>,
) {
    // Corners are 16.dp only when the group is expanded and non-empty, so an expanded empty group
    // keeps 12.dp. Clip comes before background so the fill takes the rounded shape. The row is
    // clickable only outside selection mode, so a tap there cannot collapse the group
    // mid-selection. The inner padding comes after clickable, so the padded area is tappable too.
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 6.dp)
            .clip(RoundedCornerShape(if (expanded && configs.isNotEmpty()) 16.dp else 12.dp))
            .background(colors.surface.copy(alpha = 0.5f))
            .then(if (readReady(selectionMode)) Modifier else Modifier.clickable { toggleGroupExpanded(viewModel, groupKey) })
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (readReady(selectionMode)) {
            // Bulk selection header shown in selection mode
            Text(
                text = String.format(strings.selectedCountFormat, readKeySet(selectedIds).size),
                modifier = Modifier.weight(1f),
                color = colors.textPrimary, fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
            // Select All pill
            Text(
                text = strings.selectAll,
                modifier = Modifier.clip(RoundedCornerShape(6.dp)).clickable { toggleGroupSelection(viewModel, configs) }.padding(horizontal = 4.dp, vertical = 2.dp),
                color = colors.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold
            )
            // Fixed gaps keep the pill-style text actions visually separate.
            Spacer(Modifier.width(10.dp))
            // Rename pill, enabled only while something is selected
            Text(
                text = strings.rename,
                modifier = Modifier.clip(RoundedCornerShape(6.dp)).clickable(enabled = readKeySet(selectedIds).isNotEmpty()) { openRenameDialog(showRenameDialog) }.padding(horizontal = 4.dp, vertical = 2.dp),
                color = if (readKeySet(selectedIds).isNotEmpty()) colors.highlight else colors.textTertiary,
                fontSize = 12.sp, fontWeight = FontWeight.SemiBold
            )
            Spacer(Modifier.width(10.dp))
            // Leaving selection mode is delegated entirely to the view model, and the header then
            // redraws in its normal layout.
            IconButton(Icons.Default.Close, colors) { exitSelectionMode(viewModel) }
        } else {
            // Normal header
            Icon(
                imageVector = if (expanded) Icons.Default.KeyboardArrowDown else Icons.Default.ChevronRight,
                contentDescription = null, modifier = Modifier.size(16.dp), tint = colors.textTertiary
            )
            Spacer(Modifier.width(6.dp))
            Text(
                text = strings.configsHeader,
                color = colors.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                maxLines = 1
            )
            Spacer(Modifier.width(6.dp))
            // RoundedCornerShape(50) means 50 percent corners, so the badge becomes a pill around
            // the config count.
            Text(
                text = "${configs.size}",
                modifier = Modifier.clip(RoundedCornerShape(50)).background(colors.primary.copy(alpha = 0.15f)).padding(horizontal = 8.dp, vertical = 2.dp),
                color = colors.primary, fontSize = 11.sp, fontWeight = FontWeight.Bold
            )
            // The weighted spacer takes the remaining width, pushing every following action to the
            // row's end.
            Spacer(Modifier.weight(1f))
            // Group actions
            if (configs.isNotEmpty()) {
                // The delete and selection buttons exist only when the group has configs, so an
                // empty group shows just the ping and settings buttons.
                IconButton(Icons.Default.DeleteSweep, colors) { openDeleteDialog(showDeleteDialog) }
                Spacer(Modifier.width(6.dp))
                IconButton(Icons.Default.Checklist, colors) { enterSelectionMode(viewModel) }
                Spacer(Modifier.width(6.dp))
            }
            // This is true when any config id appears in readTagSet(excludedIds). For example, ids
            // a, b and c against the set {b} give true, which shows the spinner and disables the
            // tap. An empty configs list always gives false.
            val isGroupPinging = configs.any { readTagSet(excludedIds).contains(it.id) }
            Box(
                modifier = Modifier.size(28.dp).clip(RoundedCornerShape(50))
                    .background(colors.surface.copy(alpha = 0.5f))
                    .clickable(enabled = !isGroupPinging) { pingGroup(pingController) },
                contentAlignment = Alignment.Center
            ) {
                // The spinner replaces the speed icon at the same 14.dp size, so the 28.dp circle
                // does not change size.
                if (isGroupPinging) {
                    CircularProgressIndicator(modifier = Modifier.size(14.dp), color = colors.accent, strokeWidth = 1.5.dp)
                } else {
                    Icon(Icons.Default.Speed, null, modifier = Modifier.size(14.dp), tint = colors.textTertiary)
                }
            }
            Spacer(Modifier.width(6.dp))
            // Settings is shown whether or not the group has configs.
            IconButton(Icons.Default.Settings, colors) { openSettingsDialog(showSettingsDialog) }
        }
    }
}

/**
 * A header tap expands or collapses the group.
 */
private fun toggleGroupExpanded(viewModel: ServersViewModel, groupKey: String) {
    // The view model is keyed by groupKey, so calling this twice with the same key is handled
    // there per group.
    viewModel.toggleExpanded(groupKey)
}

private fun toggleGroupSelection(viewModel: ServersViewModel, configs: List<VLESSConfig>) {
    // All ids of this group are sent at once, and ServersViewModel decides whether that selects or
    // clears them.
    viewModel.toggleBulkSelectionAll(configs.map { it.id })
}

private fun openRenameDialog(state: MutableState<Boolean>) {
    // Only raises the caller's flag. Nothing in this file sets it back to false.
    updateFlag(state, true)
}

private fun exitSelectionMode(viewModel: ServersViewModel) {
    viewModel.exitBulkSelection()
}

/**
 * The ping button tests the latency of this group, the servers without a subscription.
 */
private fun pingGroup(pingController: VpnViewModel) {
    // No group key or config list is passed, so the configs shown in this header do not narrow
    // what is pinged.
    pingController.pingUngrouped()
}

private fun openDeleteDialog(state: MutableState<Boolean>) {
    // Only raises the caller's delete-dialog flag, the same way the rename helper does.
    setToggle(state, true)
}

private fun enterSelectionMode(viewModel: ServersViewModel) {
    // Switches the header to its selection layout on the next read of selectionMode.
    viewModel.enterBulkSelection()
}

private fun openSettingsDialog(state: MutableState<Boolean>) {
    // Only raises the caller's settings-dialog flag.
    markTrue(state, true)
}
