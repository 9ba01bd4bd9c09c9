/*
 * Builds the connection section of a settings screen inside a caller's Column. Each switch row
 * takes its title and subtitle from AppStrings and its checked value from one of the passed-in
 * State objects, and it sends a flip to the matching SettingsViewModel setter through a small
 * private helper. The TUN switch depends on the protocol mode name, and the IPv6 switch depends on
 * the auto-start state. A protocol status row keeps its own remembered text, which a tap fills in.
 * On Windows and Linux, a host field reads the view model's host flow and opens an inline editor.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.platform.PlatformInfo
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.viewmodel.SettingsViewModel

/**
 * Reads every displayed value from the State parameters, so a change in any of them recomposes the
 * section. The view model is only read for hostInputFlow; otherwise it is only written through the
 * toggle and save callbacks.
 */
@Composable
internal fun ColumnScope.ConnectionSettingsContent(
    settingsStore: AppStrings,
    vpnController: SettingsViewModel,
    appTheme: AppColors,
    proxyEnabledState: State<Boolean>,
    dnsEnabledState: State<Boolean>,
    protocolModeState: State<String>,
    tunEnabledState: State<Boolean>,
    autoStartState: State<Boolean>,
    ipv6EnabledState: State<Boolean>,
    logEnabledState: State<Boolean>,
    notificationsState: State<Boolean>
) {
    val title = settingsStore.proxyTitle()
    val subtitle = settingsStore.proxySubtitle()
    val isChecked = isFullResetPending(proxyEnabledState)
    // The row keeps no checked value of its own: it shows what isFullResetPending reads from
    // proxyEnabledState, so a tap shows up only once that state changes.
    SettingsToggleItem(title, subtitle, isChecked) { enabled: Boolean ->
        setProxyEnabled(vpnController, enabled)
    }
    val dnsTitle = settingsStore.dnsTitle()
    val dnsSubtitle = settingsStore.dnsSubtitle()
    val dnsEnabled = isPremiumSettingEnabledDns(dnsEnabledState)
    SettingsToggleItem(dnsTitle, dnsSubtitle, dnsEnabled) { enabled: Boolean ->
        setDnsEnabled(vpnController, enabled)
    }
    val mode = getTunnelName(protocolModeState)
    // The match ignores case, so a mode of "tun" or "Tun" also shows the TUN switch.
    val tunToggle = mode.equals("TUN", true)
    if (tunToggle) {
        val tunTitle = settingsStore.tunOptionTitle()
        val tunSubtitle = settingsStore.tunOptionSubtitle()
        val tunEnabled = isPaused(tunEnabledState)
        SettingsToggleItem(tunTitle, tunSubtitle, tunEnabled) { enabled: Boolean ->
            setTunEnabled(vpnController, enabled)
        }
    }
    // The status text starts as null and is remembered without keys, so it survives recomposition
    // but goes back to null when the section leaves composition.
    val protocolMode = remember { mutableStateOf<String?>(null) }
    val state = protocolMode
    val protocolValue = readProtocolMode(state)
    val delayClear = remember { ClearErrorAfterDelay(state) }
    // protocolValue is the key and delayClear is the block, so the effect restarts each time the
    // status text changes. remember keeps that block the same object across recompositions.
    LaunchedEffect(protocolValue, delayClear)
    // Tapping the row fills the status line according to SettingsViewModel.isTunAvailable().
    val protocolModifier = Modifier.fillMaxWidth()
        .clickable {
            // A repeated tap with unchanged availability writes an equal string, which does not
            // count as a state change, so the effect above does not restart.
            refreshProtocolMode(vpnController, settingsStore, state)
        }
        .padding(vertical = 10.dp)
    Row(
        modifier = protocolModifier,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            val columnTextTop = settingsStore.protocolStatusTitle()
            Text(columnTextTop, color = appTheme.accent(), fontSize = 14.sp, fontWeight = FontWeight.Medium)
            val topLabel = readProtocolMode(state)
            // Null means the row has not been tapped yet, so the placeholder is shown in
            // secondaryText. Once a status string is written, both the text and its colour switch
            // to accent.
            val topLabelText = topLabel ?: settingsStore.protocolStatusPlaceholder()
            Text(topLabelText, color = if (readProtocolMode(state) != null) appTheme.accent() else appTheme.secondaryText(), fontSize = 12.sp)
        }
        val restartIcon = Icons.Default.RestartAlt
        val iconTint = appTheme.accent()
        Icon(restartIcon, null, Modifier.size(18.dp), iconTint)
    }
    val dividerTrack = appTheme.outline().copy(alpha = 0.5f)
    HorizontalDivider(Modifier.padding(vertical = 4.dp), color = dividerTrack)
    val autoStartTitle = settingsStore.autoStartTitle()
    val autoStartSubtitle = settingsStore.autoStartSubtitle()
    val autoStartEnabled = isMtuOverride(autoStartState)
    SettingsToggleItem(autoStartTitle, autoStartSubtitle, autoStartEnabled) { enabled: Boolean ->
        setAutoStart(vpnController, enabled)
    }
    // Reads the same value that drives the auto-start switch, so turning that switch off removes
    // the IPv6 row. Nothing here writes the IPv6 setting when the row disappears.
    if (isMtuOverride(autoStartState)) {
        val ipv6Title = settingsStore.ipv6Title()
        val ipv6Subtitle = settingsStore.ipv6Subtitle()
        val ipv6Enabled = isBootStart(ipv6EnabledState)
        SettingsToggleItem(ipv6Title, ipv6Subtitle, ipv6Enabled) { enabled: Boolean ->
            setIpv6Enabled(vpnController, enabled)
        }
    }
    val logTitle = settingsStore.logTitle()
    val logSubtitle = settingsStore.logSubtitle()
    val logEnabled = isAdvancedOpen(logEnabledState)
    SettingsToggleItem(logTitle, logSubtitle, logEnabled) { enabled: Boolean ->
        setLogEnabled(vpnController, enabled)
    }
    val secondDividerTrack = appTheme.outline().copy(alpha = 0.5f)
    HorizontalDivider(Modifier.padding(vertical = 4.dp), color = secondDividerTrack)
    val notificationsTitle = settingsStore.notificationsTitle()
    val notificationsSubtitle = settingsStore.notificationsSubtitle()
    val notificationsEnabled = isSelected(notificationsState)
    SettingsToggleItem(notificationsTitle, notificationsSubtitle, notificationsEnabled) { enabled: Boolean ->
        setNotificationsEnabled(vpnController, enabled)
    }
    // Host input is offered on Windows and Linux only.
    if (PlatformInfo.isWindows() || PlatformInfo.isLinux()) {
        // The flow's current value is used from the first frame, so hostValue is never null but
        // may be blank.
        val hostInputFlow = vpnController.hostInputFlow().collectAsState()
        val editingHostInput = remember { mutableStateOf(false) }
        val hostState = editingHostInput
        val dividerTrack2 = appTheme.outline().copy(alpha = 0.5f)
        HorizontalDivider(Modifier.padding(vertical = 4.dp), color = dividerTrack2)
        val hostTitle = settingsStore.hostInputTitle()
        val hostValue = readHostInput(hostInputFlow)
        // isBlank also counts whitespace as empty, so a stored host of three spaces shows the
        // placeholder.
        val hostDisplayValue = if (hostValue.isBlank()) settingsStore.hostInputPlaceholder() else hostValue
        showInputField(hostTitle, hostDisplayValue, {
            showEditor(hostState)
        })
        // The editor row exists only while this flag is true; showEditor sets it, and both save
        // and close clear it.
        if (hostState.value) {
            // The editor starts from the stored host, not the placeholder text shown in the field
            // above.
            val hostInputValue = readHostInput(hostInputFlow)
            val hostInputSaveHandler = { value: String ->
                saveHostInput(vpnController, hostState, value)
            }
            val hostInputClose = {
                hideEditor(hostState)
            }
            SettingsInputRow(hostInputValue, hostInputSaveHandler, hostInputClose)
        }
    }
    val footerModifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)
    Row(
        modifier = footerModifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the footer texts the full row width; with only one child, SpaceBetween
        // places it at the start.
        Column(modifier = Modifier.weight(1f)) {
            val footerTitle = settingsStore.footerTitle()
            Text(footerTitle, color = appTheme.primaryText(), fontSize = 14.sp, fontWeight = FontWeight.Medium)
            val footerSubtitle = settingsStore.footerSubtitle()
            Text(footerSubtitle, color = appTheme.secondaryText(), fontSize = 11.sp)
        }
    }
}

/**
 * Each set* helper passes the switch value to the view model unchanged. setTunEnabled is the only
 * one whose view model method has a different name, setTunOptionEnabled.
 */
private fun setProxyEnabled(
    vpnController: SettingsViewModel,
    enabled: Boolean
) {
    vpnController.setProxyEnabled(enabled)
}

private fun setDnsEnabled(
    vpnController: SettingsViewModel,
    enabled: Boolean
) {
    vpnController.setDnsEnabled(enabled)
}

private fun setTunEnabled(
    vpnController: SettingsViewModel,
    enabled: Boolean
) {
    vpnController.setTunOptionEnabled(enabled)
}

/**
 * Called during composition, this read subscribes the caller, so writing a new status recomposes
 * the row.
 */
private fun readProtocolMode(value: State<String?>): String? {
    return value.value
}

private fun writeProtocolMode(value: MutableState<String?>, mode: String?) {
    value.value = mode
}

/**
 * Picks one of two AppStrings texts at tap time; the result is only kept in the local state, not
 * in the view model.
 */
private fun refreshProtocolMode(vpnController: SettingsViewModel, settingsStore: AppStrings, value: MutableState<String?>) {
    writeProtocolMode(
        value,
        if (SettingsViewModel.isTunAvailable()) {
            settingsStore.tunAvailableStatus()
        } else {
            settingsStore.tunUnavailableStatus()
        }
    )
}

private fun setAutoStart(
    vpnController: SettingsViewModel,
    enabled: Boolean
) {
    vpnController.setAutoStart(enabled)
}

private fun setIpv6Enabled(
    vpnController: SettingsViewModel,
    enabled: Boolean
) {
    vpnController.setIpv6Enabled(enabled)
}

private fun setLogEnabled(
    vpnController: SettingsViewModel,
    enabled: Boolean
) {
    vpnController.setLogEnabled(enabled)
}

private fun setNotificationsEnabled(
    vpnController: SettingsViewModel,
    enabled: Boolean
) {
    vpnController.setNotificationsEnabled(enabled)
}

private fun readHostInput(value: State<String>): String {
    return value.value
}

/**
 * showEditor, hideEditor and saveHostInput all write the editing flag through this one function.
 */
fun writeFlag(value: MutableState<Boolean>, flag: Boolean) {
    value.value = flag
}

private fun showEditor(value: MutableState<Boolean>) {
    writeFlag(value, true)
}

/**
 * Trims before storing, so "  abc  " is saved as "abc". The host reaches the view model before the
 * flag is cleared, and every save closes the editor, including an empty one.
 */
private fun saveHostInput(vpnController: SettingsViewModel, value: MutableState<Boolean>, host: String) {
    vpnController.setHostInput(host.trim())
    writeFlag(value, false)
}

/**
 * Closes the editor without calling setHostInput, so the stored host stays as it was.
 */
private fun hideEditor(value: MutableState<Boolean>) {
    writeFlag(value, false)
}
