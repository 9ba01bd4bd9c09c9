/*
 * Adds the SOCKS5 proxy section to a lazy settings list. It builds SocksProxySettingsContent from
 * the view model, palette, clipboard and shared state holders and places it inside a
 * SettingsSection with a lock icon. This class only forwards these dependencies. The owners of the
 * State objects update them, and reads happen inside the content.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.platform.ClipboardManager
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.viewmodel.SettingsViewModel

class SocksProxySettingsItem(
    private val viewModel        : SettingsViewModel,
    private val colors           : AppColors,
    private val expanded         : State<Boolean>,
    private val clipboardContent : State<Pair<String, String>>,
    private val clipboard        : ClipboardManager,
    private val copyVisible      : State<Boolean>,
    private val socksVisible     : State<Boolean>
) {
    /**
     * The title is a hard-coded literal and is not taken from AppStrings, unlike the Wi-Fi
     * section. content receives the direct result of SocksProxySettingsContent(...), whereas the
     * Wi-Fi item passes a lambda.
     */
    @Composable
    operator fun LazyItemScope.invoke() = SettingsSection(
        title = "SOCKS5 / Прокси",
        icon = Icons.Default.Lock,
        content = SocksProxySettingsContent(
            viewModel        = viewModel,
            colors           = colors,
            expanded         = expanded,
            clipboardContent = clipboardContent,
            clipboard        = clipboard,
            copyVisible      = copyVisible,
            socksVisible     = socksVisible
        )
    )
}
