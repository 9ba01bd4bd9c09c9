/*
 * Draws the parts of the Home screen that show and drive the VPN connection. Each composable reads
 * colours and strings from LocalAppColors and LocalAppStrings and takes plain values or callbacks,
 * holding no state of its own. The one exception is ItemActions, which collects its flags and the
 * check result straight from VpnViewModel. The button and the status text each map the four
 * ConnectionState values to a colour and a word with a when expression, so a new state will not
 * compile until both are extended. Traffic values pass through formatBytes and TimeFormatter
 * before display.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.NetworkCheck
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.domain.model.ConnectionState
import llc.itdev.incy.domain.model.ConnectionStats
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.presentation.localization.LocalAppStrings
import llc.itdev.incy.presentation.theme.LocalAppColors
import llc.itdev.incy.util.TimeFormatter
import llc.itdev.incy.viewmodel.VpnViewModel

/** The round connect / disconnect button: its colour and word show the state. */
@Composable
fun CenteredConnectionButton(connectionState: ConnectionState, onClick: () -> Unit) {
    val colors = LocalAppColors.current
    val strings = LocalAppStrings.current
    // Same four cases as ConnectionStatusText but with the shorter button words; Idle takes the
    // primary colour rather than a muted one.
    val (color, word) = when (connectionState) {
        ConnectionState.Connected -> colors.success to strings.connectedStatus
        ConnectionState.Connecting -> colors.warning to strings.connectingStatus
        ConnectionState.Error -> colors.error to strings.connectionErrorStatus
        ConnectionState.Idle -> colors.primary to strings.disconnectedStatus
    }
    // The action word follows isConnected, not the four cases above, so which states offer
    // Disconnect depends on that property alone.
    val action = if (connectionState.isConnected) strings.disconnectAction else strings.connectAction
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        // A 136 dp circle with a 2 dp border in the state colour and a fill of that colour at 16 %
        // alpha, so one colour drives the whole button.
        Button(
            onClick = onClick, modifier = Modifier.size(136.dp), shape = CircleShape, contentPadding = PaddingValues(8.dp),
            border = BorderStroke(2.dp, color),
            colors = ButtonDefaults.buttonColors(containerColor = color.copy(alpha = 0.16f), contentColor = color)
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The action word doubles as the icon's content description, so screen readers
                // announce what a tap will do.
                Icon(Icons.Default.PowerSettingsNew, action, Modifier.size(44.dp))
                // maxLines = 1 keeps a long word on one line inside the circle.
                Text(word, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
            }
        }
        Text(action, color = colors.textMuted, fontSize = 11.sp)
    }
}

/** The selected server's name and the connection state in words. */
@Composable
fun ConnectionStatusText(state: ConnectionState, config: VLESSConfig?) {
    val colors = LocalAppColors.current
    val strings = LocalAppStrings.current
    val (color, word) = when (state) {
        ConnectionState.Connected -> colors.success to strings.protectedStatus
        ConnectionState.Connecting -> colors.warning to strings.connectingStatus
        ConnectionState.Error -> colors.error to strings.connectionFailedStatus
        ConnectionState.Idle -> colors.textSecondary to strings.notConnectedStatus
    }
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        // With no server selected, the noServerSelected text takes the name's place and the
        // protocol line below is left out.
        Text(config?.name ?: strings.noServerSelected, color = colors.textPrimary, fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // Example: protocol label L, host h and port 443 give "L · h:443".
        if (config != null) Text("${config.protocol.label} · ${config.address}:${config.port}", color = colors.textMuted, fontSize = 11.sp)
        Text(word, color = color, fontSize = 12.sp)
    }
}

/** Download, upload and time connected; dimmed while disconnected. */
@Composable
fun LiveStatsRow(stats: ConnectionStats, uptime: Long, isConnected: Boolean) {
    val strings = LocalAppStrings.current
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
        // Speeds get a "/s" suffix after formatBytes, and the running totals go underneath. The
        // duration cell passes an empty total, which StatCell treats as having no third line.
        StatCell(strings.downloadLabel(), "${formatBytes(stats.downloadSpeed)}/s", formatBytes(stats.downloadBytes), isConnected)
        StatCell(strings.uploadLabel(), "${formatBytes(stats.uploadSpeed)}/s", formatBytes(stats.uploadBytes), isConnected)
        StatCell(strings.durationLabel(), TimeFormatter.format(uptime), "", isConnected)
    }
}

@Composable
private fun StatCell(label: String, value: String, total: String, active: Boolean) {
    val colors = LocalAppColors.current
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = colors.textMuted, fontSize = 11.sp)
        // Only the value dims while disconnected; the label and total stay muted either way.
        Text(value, color = if (active) colors.textPrimary else colors.textMuted, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        if (total.isNotEmpty()) Text(total, color = colors.textMuted, fontSize = 10.sp)
    }
}


/** Checks the running connection (a request through the core) and shows the result. */
@Composable
fun ItemActions(viewModel: VpnViewModel) {
    val colors = LocalAppColors.current
    val strings = LocalAppStrings.current
    val connected by viewModel.isConnected.collectAsState()
    val checking by viewModel.isChecking.collectAsState()
    val result by viewModel.pingResult.collectAsState()
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Enabled only while connected and with no check running, so a second check cannot start
        // on top of the first.
        TextButton(viewModel::testConnection, enabled = connected && !checking, colors = ButtonDefaults.textButtonColors(contentColor = colors.primary)) {
            Icon(Icons.Default.NetworkCheck, null, Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
            Text(strings.checkConnectionLabel)
        }
        Spacer(Modifier.weight(1f))
        // Copied into a local val so the null check below can smart-cast it; a delegated property
        // cannot be smart-cast.
        val r = result
        // A running check wins over an old result: the spinner hides the result until the new one
        // arrives.
        if (checking) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
        else if (r != null) {
            // A success puts latencyMs into connectionCheckOkFormat with String.format in the
            // default locale; a failure shows the error text, or nothing when it is null.
            Text(if (r.success) String.format(strings.connectionCheckOkFormat, r.latencyMs) else r.error.orEmpty(),
                color = if (r.success) colors.success else colors.error, fontSize = 12.sp, maxLines = 1)
            // After clearPingResult the result is null, so the trailing area stays empty until the
            // next check.
            IconButton(onClick = viewModel::clearPingResult) { Icon(Icons.Default.Close, strings.clearLabel, Modifier.size(16.dp)) }
        }
    }
}

/** Three equal buttons: ping the servers, update the subscription, test the selected server. */
@Composable
fun ActionButtonsRow(onPrimaryClick: () -> Unit, onSecondaryClick: () -> Unit, onTertiaryClick: () -> Unit) {
    // The callbacks map to the buttons in order: first ping, second update, third test. HomeScreen
    // passes its actions in this same order.
    val strings = LocalAppStrings.current
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        ActionButton(Icons.Default.Speed, strings.pingLabel(), onPrimaryClick)
        ActionButton(Icons.Default.Refresh, strings.update, onSecondaryClick)
        ActionButton(Icons.Default.Timer, strings.testLabel, onTertiaryClick)
    }
}

/**
 * An extension on RowScope so weight(1f) can give each of the three buttons an equal share of the
 * row after the 8 dp gaps.
 */
@Composable
private fun androidx.compose.foundation.layout.RowScope.ActionButton(icon: ImageVector, label: String, onClick: () -> Unit) {
    val colors = LocalAppColors.current
    OutlinedButton(onClick, Modifier.weight(1f), border = BorderStroke(1.dp, colors.border),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = colors.textPrimary)) {
        Icon(icon, null, Modifier.size(16.dp), tint = colors.primary)
        Spacer(Modifier.width(6.dp))
        // maxLines = 1 keeps a long label from making one button taller than the others.
        Text(label, fontSize = 12.sp, maxLines = 1)
    }
}
