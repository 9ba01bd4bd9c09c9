/*
 * Renders the terminal settings section, whose content is a single row that reports the tunnel
 * logs action to the caller. On each composition, the section class builds a nested action class
 * and passes the callback and palette through to it. The action class turns a click into
 * SettingsAction.TUNNEL_LOGS.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Terminal
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

@Suppress("FunctionName")
internal class SettingsTerminalItem (
    private val strings: AppStrings,
    private val onTunnelLogsClick: (SettingsAction) -> Unit,
    private val themeColors: AppColors
) {

        @Composable
    operator fun invoke(
            scope: LazyItemScope
        ) {                SettingsSection(
                            title = strings.terminalSectionTitle(),
                            icon = Icons.Default.Terminal,
                        content = { SettingsTerminalItemAction(strings, onTunnelLogsClick, themeColors ).invoke() }
                    )
                            }
@Suppress("FunctionName")
internal class SettingsTerminalItemAction(private val strings: AppStrings, private val onTunnelLogsClick: (SettingsAction) -> Unit, private val themeColors: AppColors) {
    @Composable
    operator fun invoke() {
        val title = strings.tunnelLogsTitle()
        val subtitle = strings.tunnelLogsSubtitle()
        // Keyed on the callback, so the same click lambda is reused across recompositions until a
        // different callback arrives, and only then rebuilt.
        val onClick = remember(onTunnelLogsClick) {
            { onTunnelLogsClick(SettingsAction.TUNNEL_LOGS) }
        }

        // The terminal glyph is passed with its own terminal tint instead of the general icon
        // tint.
        SettingSwitchRow(title, subtitle, onClick, Icons.Default.Terminal, themeColors.terminalTint())
    }
}
}
