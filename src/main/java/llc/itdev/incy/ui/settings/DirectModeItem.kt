/*
 * Builds the expandable direct-routing entry of a lazy list: a green-accented section that shows
 * how many domain and IP rules are filled in. It lets the user toggle whether the shared mode
 * state selects "direct", and holds two rule editors plus a Bypass LAN switch. Every value is read
 * and written through accessor functions on caller-owned MutableState objects, so edits survive
 * recomposition.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.DirectModeItem(
    mode: MutableState<String>,
    domains: MutableState<String>,
    ipAddresses: MutableState<String>,
    bypassLan: MutableState<Boolean>,
) {
    // The section counts as active only when the mode text is exactly "direct"; any other mode
    // leaves it inactive.
    val isActive = getNameText(mode) == "direct"
    // Only non-blank lines count, so "geosite:cn\n\n  \ndomain:a.com" gives 2, and an empty field
    // gives 0.
    val ruleCount = getDescriptionText(domains).lines().count { it.isNotBlank() }
    val ipCount = getNotesText(ipAddresses).lines().count { it.isNotBlank() }

    // The toggle passes null when the mode is already "direct" and "direct" otherwise, so a second
    // tap clears the selection instead of picking another mode.
    showExpandableRules(
        title = "Direct (bypass VPN)",
        accent = Color(0xFF4CAF50),
        isActive = isActive,
        onToggleActive = {
            setHeaderText(mode, if (getNameText(mode) == "direct") null else "direct")
        },
        ruleCount = ruleCount,
        ipCount = ipCount,
        content = {
            showEditorTextArea(
                label = "Domains",
                value = getDescriptionText(domains),
                onValueChange = { setNotesText(domains, it) },
                placeholder = "geosite:cn\ndomain:example.com",
            )
            Spacer(Modifier.height(12.dp))
            showEditorTextArea(
                label = "IP addresses",
                value = getNotesText(ipAddresses),
                onValueChange = { setDescriptionText(ipAddresses, it) },
                placeholder = "geoip:cn\n10.0.0.0/8",
            )
            Spacer(Modifier.height(12.dp))
            showEditorSwitch(
                label = "Bypass LAN",
                subtitle = "Skip private IP ranges",
                checked = getRuleFlag(bypassLan),
                onCheckedChange = { setSelectedFlagAlt(bypassLan, it) },
            )
        },
    )
}
