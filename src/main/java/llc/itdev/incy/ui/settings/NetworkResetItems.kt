/*
 * Supplies the network group of the reset dialog: network, routing profiles and tunnel logs, in
 * that order. Each ResetRow receives a localized label, an icon and the accent color, and its
 * click lambda hands the matching SettingsSection to selectPage on the caller's shared section
 * state.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.Public
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

internal class NetworkResetItems(
    private val strings: AppStrings,
    private val colors: AppColors,
    private val section: MutableState<SettingsSection>
) {
    @Composable
    fun ColumnScope.Content() {
        // Rows render top to bottom in call order.
        ResetRow(strings.networkLabel(), Icons.Default.Public, colors.accent()) { section.selectPage(SettingsSection.NETWORK) }
        ResetRow(strings.routingProfilesLabel(), Icons.Default.Map, colors.accent()) { section.selectPage(SettingsSection.ROUTING_PROFILES) }
        ResetRow(strings.tunnelLogsLabel(), Icons.Default.Description, colors.accent()) { section.selectPage(SettingsSection.TUNNEL_LOGS) }
    }
}
