/*
 * Wraps the tunnel settings in a titled section with a layers icon and unwraps each read-only
 * state into a plain value for the content. Reading every .value here makes this item recompose
 * when any of them changes. dnsExpanded and editingServers pass through as MutableState so the
 * content can write them back.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Layers
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.viewmodel.SettingsViewModel

@Composable
fun LazyItemScope.TunnelSettingsItem(
    strings: AppStrings,
    viewModel: SettingsViewModel,
    onAction: (SettingsSection) -> Unit,
    theme: AppColors,
    isEnabled: State<Boolean>,
    autoStart: State<Boolean>,
    killSwitch: State<Boolean>,
    bypassLan: State<Boolean>,
    dnsServersState: State<String>,
    dnsExpanded: MutableState<Boolean>,
    servers: State<String>,
    editingServers: MutableState<Boolean>
) {
    // The DNS servers string and the servers string also sit next to each other, and swapping them
    // would compile too.
    SettingsSection(strings.tunnelSettingsTitle(), icon = Icons.Default.Layers) {
        // Arguments are positional, so order must match the callee; four are Boolean values, and
        // swapping them would still compile.
        TunnelSettingsContent(
            strings, viewModel, onAction, theme,
            isEnabled.value, autoStart.value, killSwitch.value, bypassLan.value,
            dnsServersState.value, servers.value,
            dnsExpanded, editingServers
        )
    }
}
