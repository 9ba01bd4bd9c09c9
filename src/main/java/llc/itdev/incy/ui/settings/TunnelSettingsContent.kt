/*
 * Renders the tunnel part of the settings screen as a column of toggles, nested option rows and
 * two expandable groups. The caller passes in the top-level on/off flags. The nested
 * fragmentation, noise and mux values are read here from view model flows through collectAsState,
 * so each row recomposes when its flow emits. Every edit goes straight back through the matching
 * view model setter. The routing and per-app rows only pass a SettingsSection to
 * onSectionSelected, and the two expandable groups flip the caller-owned killSwitch and
 * useSystemDns states.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.viewmodel.SettingsViewModel

@Composable
fun ColumnScope.TunnelSettingsContent(
    strings: AppStrings,
    viewModel: SettingsViewModel,
    onSectionSelected: (SettingsSection) -> Unit,
    colors: AppColors,
    splitTunnelEnabled: Boolean,
    fragmentationEnabled: Boolean,
    muxEnabled: Boolean,
    bufferEnabled: Boolean,
    vpnLabel: String,
    vpnSubtitle: String,
    killSwitch: MutableState<Boolean>,
    useSystemDns: MutableState<Boolean>
) {
    SettingsToggleItem(strings.splitTunnelTitle(), strings.splitTunnelDescription(), splitTunnelEnabled) { viewModel.setSplitTunnelEnabled(it) }
    
    // The routing row is shown only while split tunneling is on, and its click changes no setting;
    // it only reports SettingsSection.ROUTING to the caller.
    if (splitTunnelEnabled) {
        SettingsNavigationItem(
            title = strings.routingSettingsTitle(),
            subtitle = strings.routingSettingsDescription(),
            onClick = { onSectionSelected(SettingsSection.ROUTING) }
        )
    }

    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = colors.dividerColor().copy(alpha = 0.5f))

    SettingsToggleItem(strings.fragmentationTitle(), strings.fragmentationDescription(), fragmentationEnabled) { viewModel.setFragmentationEnabled(it) }
    
    if (fragmentationEnabled) {
        // These collectAsState calls sit inside the if, so they are collected only while
        // fragmentation is on; turning it off removes the rows and their collectors from
        // composition.
        val selectedPackets by viewModel.fragmentPackets().collectAsState()
        settingsDropdownItem(title = "Packets", selected = selectedPackets, options = listOf("tlshello", "1-1", "1-2", "1-3")) { viewModel.setFragmentPackets(it) }
        val lengthValue by viewModel.fragmentLength().collectAsState()
        // Length and interval are passed on as raw strings with no parsing here, unlike the mux
        // numbers below.
        settingsTextItem(title = "Length", value = lengthValue) { viewModel.setFragmentLength(it) }
        val intervalValue by viewModel.fragmentInterval().collectAsState()
        settingsTextItem(title = "Interval", value = intervalValue) { viewModel.setFragmentInterval(it) }

        val noisesEnabled by viewModel.noisesEnabled().collectAsState()
        SettingsToggleItem(title = "Noises", subtitle = "Send decoy packets before data", checked = noisesEnabled) { viewModel.setNoisesEnabled(it) }
        
        // The noise rows show only when both fragmentation and noises are on.
        if (noisesEnabled) {
            val noiseType by viewModel.noiseType().collectAsState()
            settingsDropdownItem(title = "Type", selected = noiseType, options = listOf("rand", "str", "base64", "hex")) { viewModel.setNoiseType(it) }

            val packet by viewModel.noisePacket().collectAsState()
            settingsTextItem(title = "Packet", value = packet) { viewModel.setNoisePacket(it) }

            val delay by viewModel.noiseDelay().collectAsState()
            settingsTextItem(title = "Delay", value = delay) { viewModel.setNoiseDelay(it) }
        }
    }

    SettingsToggleItem(strings.muxTitle(), strings.muxDescription(), muxEnabled) { viewModel.setMuxEnabled(it) }
    
    if (muxEnabled) {
        // The concurrency values are Ints, shown via toString and parsed back with toIntOrNull;
        // typing "16" calls setMuxConcurrency(16).
        val concurrencyForUi by viewModel.muxConcurrency().collectAsState()
        val xudpConcurrencyForUi by viewModel.xudpConcurrency().collectAsState()
        val xudpProxyForUi by viewModel.xudpProxyUdp443().collectAsState()
        // Non-numeric input is ignored
        settingsTextItem(title = "Concurrency", value = concurrencyForUi.toString()) { it.toIntOrNull()?.let { value -> viewModel.setMuxConcurrency(value) } }
        settingsTextItem(title = "XUDP Concurrency", value = xudpConcurrencyForUi.toString()) { it.toIntOrNull()?.let { value -> viewModel.setXudpConcurrency(value) } }
        settingsDropdownItem(title = "XUDP Proxy UDP443", selected = xudpProxyForUi, options = listOf("reject", "allow", "skip")) { viewModel.setXudpProxyUdp443(it) }
    }
    SettingsToggleItem(strings.bufferTitle(), strings.bufferDescription(), bufferEnabled) { viewModel.setBufferEnabled(it) }

    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = colors.dividerColor().copy(alpha = 0.5f))

    SettingsNavigationItem(strings.perAppProxyTitle(), strings.perAppProxyDescription(), { onSectionSelected(SettingsSection.PER_APP_PROXY) })

    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = colors.dividerColor().copy(alpha = 0.5f))

    val labelIpVersion = strings.ipVersionTitle()
    val summaryIpVersion = vpnLabel.uppercase()
    val enabledIpVersion = killSwitch.value
    // The header toggle of the IP-version group inverts killSwitch, and the same value is passed
    // as that group's enabled flag.
    val onToggleIpVersion = { killSwitch.value = !killSwitch.value }
    val contentIpVersion: @Composable ColumnScope.() -> Unit = {
        IpVersionSelectorRow(colors, viewModel, rememberUpdatedState(vpnLabel))(this)
    }
    ExpandableItem(labelIpVersion, summaryIpVersion, enabledIpVersion, onToggleIpVersion, contentIpVersion)

    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = colors.dividerColor().copy(alpha = 0.5f))

    val labelVpnDns = "VPN DNS"
    val presets = listOf("1.1.1.1,8.8.8.8" to "Cloudflare + Google", "8.8.8.8,8.8.4.4" to "Google DNS", "1.1.1.1,1.0.0.1" to "Cloudflare DNS", "9.9.9.9,149.112.112.112" to "Quad9")
    // Show the preset's name when the configured servers match one
    val summaryVpnDns = presets.toMap()[vpnSubtitle] ?: vpnSubtitle
    val enabledVpnDns = useSystemDns.value
    val onToggleVpnDns = { useSystemDns.value = !useSystemDns.value }
    // Both states are remembered here so they survive recomposition of this function;
    // TunnelOptionsColumn receives them and can read and change them.
    val showEditVpnDns = remember { mutableStateOf(false) }
    val editTextValueVpnDns = remember { mutableStateOf("") }
    val contentVpnDns: @Composable ColumnScope.() -> Unit = {
        TunnelOptionsColumn(presets, colors, rememberUpdatedState(vpnSubtitle), viewModel, showEditVpnDns, editTextValueVpnDns, strings).run { Content() }
    }
    ExpandableItem(labelVpnDns, summaryVpnDns, enabledVpnDns, onToggleVpnDns, contentVpnDns)
}
