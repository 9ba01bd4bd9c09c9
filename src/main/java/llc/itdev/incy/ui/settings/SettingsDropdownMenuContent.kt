/*
 * Fills a dropdown menu's column with one item per string and colors the item equal to the
 * selected value with the accent color. Choosing an item passes its string to onSelect and then
 * closes the menu by setting the shared expanded flag to false.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import llc.itdev.incy.presentation.theme.AppColors

internal class SettingsDropdownMenuContent(
    private val items: List<String>,
    private val onSelect: (String) -> Unit,
    private val selectedValue: String,
    private val colors: AppColors,
    private val expanded: MutableState<Boolean>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Duplicate strings give duplicate rows, and each one equal to selectedValue is accented;
        // an empty list leaves the menu with no items.
        items.forEach { item ->
            val onItemSelected = remember(onSelect, item) {
                {
                    onSelect(item)
                    // Runs after onSelect, so the menu closes only once the callback has returned.
                    expanded.value = false
                }
            }
            DropdownMenuItem(
                text = {
                    Text(
                        text = item,
                        color = if (item == selectedValue) colors.accent else colors.textPrimary,
                    )
                },
                onClick = onItemSelected,
            )
        }
    }
}
