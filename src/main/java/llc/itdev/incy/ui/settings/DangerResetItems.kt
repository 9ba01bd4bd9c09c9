/*
 * Supplies the destructive group of the reset dialog: server deletion, then full reset. These rows
 * use the single color passed in rather than the accent used by the other groups, and each click
 * hands its SettingsSection to selectPage on the shared section state.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import llc.itdev.incy.presentation.localization.AppStrings

internal class DangerResetItems(
    private val strings: AppStrings,
    private val color: Color,
    private val section: MutableState<SettingsSection>
) {
    @Composable
    fun ColumnScope.Content() {
        ResetRow(strings.deleteServersLabel(), Icons.Default.DeleteForever, color) { section.selectPage(SettingsSection.DELETE_SERVERS) }
        ResetRow(strings.fullResetLabel(), Icons.Default.Warning, color) { section.selectPage(SettingsSection.FULL_RESET) }
    }
}
