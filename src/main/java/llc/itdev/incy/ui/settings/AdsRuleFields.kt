/*
 * Shows two labeled multi-line editors for the ads block, one for domain rules and one for IP
 * rules, with a 12 dp gap between them. Each editor reads its text through a getter on its
 * caller-owned MutableState. Each edit goes through a private wrapper to a setter on that same
 * state.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Domain and IP-address input fields for the ads block.
 */
@Composable
fun AdsRuleFields(
    domains: MutableState<String>,
    ipAddresses: MutableState<String>,
) {
    showEditorTextArea(
        label = "Domains",
        value = getPrefixText(domains),
        onValueChange = { updateDomains(domains, it) },
        placeholder = "geosite:category-ads-all\nad.domain.com",
    )
    Spacer(Modifier.height(12.dp))
    showEditorTextArea(
        label = "IP addresses",
        value = getSuffixText(ipAddresses),
        onValueChange = { updateIpAddresses(ipAddresses, it) },
        placeholder = "geoip:ads",
    )
}

/**
 * Receives every keystroke of the Domains editor as the full new text and hands it to
 * setSuffixText on the domains state.
 */
private fun updateDomains(domains: MutableState<String>, value: String) {
    setSuffixText(domains, value)
}

private fun updateIpAddresses(ipAddresses: MutableState<String>, value: String) {
    setStrategyText(ipAddresses, value)
}
