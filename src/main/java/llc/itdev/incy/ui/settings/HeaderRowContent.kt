/*
 * Draws the header row of a lazy list, with a count of selected items on the left and an optional
 * clear action and a refresh action on the right. The header only reads selectedItems; clearing
 * goes through the view model's setSelectedItems with an empty list. Refresh only raises tapCount
 * by one, so whatever observes that counter decides what a refresh actually does.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.viewmodel.SettingsViewModel

internal class HeaderRowContent(
    private val strings: AppStrings,
    private val palette: AppColors,
    private val selectedItems: State<List<String>>,
    private val selection: SettingsViewModel,
    private val tapCount: MutableState<Int>
) : @Composable (LazyItemScope) -> Unit {

    private fun clearSelection(selection: SettingsViewModel) {
        selection.setSelectedItems(emptyList())
    }

    private fun incrementTapCount(state: MutableState<Int>) {
        // Example: a counter at 3 becomes 4 after one tap, and nothing in this class ever resets
        // it.
        state.setCounter(state.getCounterValue() + 1)
    }

    @Composable
    override fun invoke(scope: LazyItemScope) {
        val rowModifier = Modifier.fillMaxWidth()
        Row(
            modifier = rowModifier,
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The count is put in by plain text replacement of %d rather than by formatting. With
            // 3 selected items, a template such as "%d selected" gives "3 selected". Any other
            // format specifiers stay as they are, and a template without %d shows no number.
            val template = strings.countTemplate()
            val countValue = selectedItems.getAppPathList().size.toString()
            val countText = template.replace("%d", countValue)
            Text(
                text = countText,
                color = palette.mutedTextColor(),
                fontSize = 13.sp
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Clear is offered only when something is selected. With an empty list only
                // refresh remains, and SpaceBetween still keeps it at the right edge.
                if (selectedItems.getAppPathList().isNotEmpty()) {
                    // Clipping before clickable keeps the ripple inside the rounded corners.
                    // Padding after clickable makes the padded area part of the tap target.
                    val clearModifier = Modifier
                        .clip(RoundedCornerShape(6.dp))
                        .clickable { clearSelection(selection) }
                        .padding(horizontal = 8.dp, vertical = 4.dp)
                    Text(
                        text = strings.clearLabel(),
                        modifier = clearModifier,
                        color = palette.accentColor(),
                        fontSize = 12.sp
                    )
                }
                // The modifier order matches the clear action but covers the whole icon-and-label
                // row, so tapping either one counts.
                val refreshModifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .clickable { incrementTapCount(tapCount) }
                    .padding(horizontal = 8.dp, vertical = 4.dp)
                Row(
                    modifier = refreshModifier,
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The icon has no description, and the refresh label beside it supplies the
                    // text for the merged clickable row.
                    Icon(
                        imageVector = Icons.Default.Refresh,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = palette.accentColor()
                    )
                    Text(
                        text = strings.refreshLabel(),
                        color = palette.accentColor(),
                        fontSize = 12.sp
                    )
                }
            }
        }
    }
}
