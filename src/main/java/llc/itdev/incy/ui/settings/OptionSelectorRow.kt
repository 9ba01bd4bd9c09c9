/*
 * Draws a row of equally wide chips, one for each (value, label) pair from
 * PreferencesManager.selectableOptions(), and highlights the chip whose value equals
 * selected.value. Clicking a chip passes its value to vm.selectOption. The highlight moves only
 * when the State supplied by the caller changes, because the row reads selected.value during
 * composition. Matching is exact string equality, so an unmatched value leaves every chip plain.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.viewmodel.SettingsViewModel

/**
 * Row of selectable options taken from the preferences.
 * The selected option is highlighted with the accent color.
 */
@Composable
internal fun ColumnScope.OptionSelectorRow(
    c: AppColors,
    vm: SettingsViewModel,
    selected: State<String>
) {
    // Top alignment keeps chips lined up at their top edge even when a label wraps and makes one
    // chip taller.
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Each pair is destructured into the stored value, used for matching and selection, and
        // the visible label.
        PreferencesManager.selectableOptions().forEach { (value, label) ->
            val isSelected = selected.value == value
            // weight(1f) splits the row evenly. With three options, each chip gets a third of the
            // width left after two 8dp gaps. clip comes before background so the fill follows the
            // rounded corners. clickable comes before padding so the padding is also tappable.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(8.dp))
                    .background(
                        if (isSelected) c.accent().copy(alpha = 0.15f) else c.surface()
                    )
                    .border(
                        1.dp,
                        if (isSelected) c.accent() else c.border(),
                        RoundedCornerShape(8.dp)
                    )
                    .clickable { vm.selectOption(value) }
                    .padding(horizontal = 0.dp, vertical = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                // Selected labels use the accent color, and the others use the secondary text
                // color.
                Text(
                    label,
                    color = if (isSelected) c.accent() else c.textSecondary(),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}
