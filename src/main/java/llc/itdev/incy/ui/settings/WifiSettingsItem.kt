/*
 * Adds the Wi-Fi and connection section to a lazy settings list. It is a SettingsSection with a
 * localized title and a Wi-Fi icon. Its content lambda renders ConnectionSettingsContent and
 * forwards every injected dependency unchanged.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.viewmodel.SettingsViewModel

/**
 * The eight State holders are passed by position. Seven are Booleans, so swapping two of them, or
 * changing the order in ConnectionSettingsContent, still compiles but wires the wrong toggle.
 */
class WifiSettingsItem(
    private val strings: AppStrings,
    private val viewModel: SettingsViewModel,
    private val colors: AppColors,
    private val wifiEnabled: State<Boolean>,
    private val socksEnabled: State<Boolean>,
    private val proxyError: State<String>,
    private val routesEnabled: State<Boolean>,
    private val autoConnect: State<Boolean>,
    private val dnsEnabled: State<Boolean>,
    private val ipv6Enabled: State<Boolean>,
    private val logEnabled: State<Boolean>
) {
    /**
     * Wrapping the content in a lambda means ConnectionSettingsContent runs only when
     * SettingsSection invokes it.
     */
    @Composable
    operator fun LazyItemScope.invoke() = SettingsSection(
        title = strings.wifiSectionTitle(),
        icon = Icons.Default.Wifi,
        content = { ConnectionSettingsContent(strings, viewModel, colors, wifiEnabled, socksEnabled, proxyError, routesEnabled, autoConnect, dnsEnabled, ipv6Enabled, logEnabled) }
    )
}
