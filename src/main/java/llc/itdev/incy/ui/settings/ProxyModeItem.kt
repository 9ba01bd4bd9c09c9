/*
 * Builds the expandable proxy-routing entry of a lazy list, accented with the theme's proxy color.
 * It reports non-blank domain and IP rule counts and toggles whether the shared mode state selects
 * "proxy". Its body holds two rule editors whose text is read and written through accessor
 * functions on caller-owned MutableState objects.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import llc.itdev.incy.presentation.theme.AppColors

@Composable
fun LazyItemScope.ProxyModeItem(
    colors: AppColors,
    mode: MutableState<String>,
    domains: MutableState<String>,
    ipAddresses: MutableState<String>,
) {
    // Active only when the mode text equals "proxy" exactly.
    val isActive = getNameText(mode) == "proxy"
    // Blank lines are ignored, so "geosite:google\n\ndomain:telegram.org" yields 2.
    val ruleCount = getHeaderText(domains).lines().count { it.isNotBlank() }
    val ipCount = getExtraText(ipAddresses).lines().count { it.isNotBlank() }

    // Tapping while "proxy" is set passes null and clears the mode; any other value is replaced by
    // "proxy".
    showExpandableRules(
        title = "Proxy",
        accent = colors.proxyColor(),
        isActive = isActive,
        onToggleActive = {
            setHeaderText(mode, if (getNameText(mode) == "proxy") null else "proxy")
        },
        ruleCount = ruleCount,
        ipCount = ipCount,
        content = {
            showEditorTextArea(
                label = "Domains",
                value = getHeaderText(domains),
                onValueChange = { setExtraText(domains, it) },
                placeholder = "geosite:google\ndomain:telegram.org",
            )
            Spacer(Modifier.height(12.dp))
            showEditorTextArea(
                label = "IP addresses",
                value = getExtraText(ipAddresses),
                onValueChange = { setPrefixText(ipAddresses, it) },
                placeholder = "geoip:us\n8.8.8.8",
            )
        },
    )
}
