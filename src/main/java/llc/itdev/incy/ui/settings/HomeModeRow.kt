/*
 * Draws a centered row of selectable chips, one per connection mode, as a lazy-list item. The
 * expanded flag decides which modes appear: PROXY_ONLY is hidden unless it is true. A chip is
 * highlighted when its mode equals selectedMode, a plain value fixed at construction, so the
 * highlight moves only when the caller builds a new instance. Tapping an unselected chip stores
 * the mode through the settings view model and, if the VPN is connected with a config selected,
 * calls connectQuietly with that config on the VPN view model.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.domain.model.ConnectionMode
import llc.itdev.incy.domain.model.ConnectionState
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.viewmodel.SettingsViewModel
import llc.itdev.incy.viewmodel.VpnViewModel

class HomeModeRow(
    private val expanded: State<Boolean>,
    private val labels: AppStrings,
    private val selectedMode: ConnectionMode,
    private val colors: AppColors,
    private val controller: SettingsViewModel,
    private val connectionState: State<ConnectionState>,
    private val selectedConfig: State<VLESSConfig?>,
    private val viewModel: VpnViewModel,
) {
    @Composable
    fun invoke(scope: LazyItemScope) = with(scope) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center
        ) {
            // PROXY_ONLY is only offered when expanded
            val allowed = if (expanded.value) {
                // The when below covers exactly three modes without an else, so expanded rows show
                // three chips and collapsed rows show two.
                ConnectionMode.entries
            } else {
                ConnectionMode.entries.filterNot { it == ConnectionMode.PROXY_ONLY }
            }
            allowed.forEach { mode: ConnectionMode ->

                val modeLabel = when (mode) {
                    ConnectionMode.TUN -> labels.tunLabel
                    ConnectionMode.SYSTEM_PROXY -> labels.systemProxyLabel
                    ConnectionMode.PROXY_ONLY -> labels.proxyOnlyLabel
                }

                val selected = selectedMode == mode

                // The 6 dp end gap goes after every chip except the last allowed one, so a
                // collapsed row gets one gap and an expanded row gets two.
                Surface(
                    onClick = {
                        onModeClick(
                            selected,
                            controller,
                            mode,
                            connectionState,
                            selectedConfig,
                            viewModel
                        )
                    },
                    modifier = Modifier.padding(end = if (mode != allowed.last()) 6.dp else 0.dp),
                    shape = RoundedCornerShape(6.dp),
                    color = if (selected) colors.accent.copy(alpha = 0.15f) else Color.Transparent,
                    border = BorderStroke(
                        1.dp,
                        if (selected) colors.accent else colors.textSecondary.copy(alpha = 0.2f)
                    )
                ) {
                    LabelTextContent(selected, colors, modeLabel)
                }
            }
        }
    }

    private fun onModeClick(
        selected: Boolean,
        controller: SettingsViewModel,
        mode: ConnectionMode,
        state: State<ConnectionState>,
        selectedConfig: State<VLESSConfig?>,
        viewModel: VpnViewModel
    ) {
        // Tapping the chip that is already selected does nothing, so it neither rewrites the mode
        // nor reconnects.
        if (!selected) {
            controller.setMode(mode)
            // An active connection is re-established with the new mode
            if (state.value == ConnectionState.CONNECTED) {
                // With no config selected, the mode still changes but no reconnect is attempted.
                selectedConfig.value?.let { viewModel.connectQuietly(it) }
            }
        }
    }
}
