/*
 * Renders a ping-display settings section as a row of four chips. It reads the current mode from
 * the view model's state flow and sends the key of the tapped chip back through the view model.
 * Each chip decides whether it is highlighted by comparing the collected value with its own key.
 * Because of this, the highlight follows what the view model emits rather than any local state.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NetworkCheck
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.viewmodel.SettingsViewModel

internal class PingItemContent(
    private val viewModel: SettingsViewModel,
    private val colors: AppColors,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SettingsSection("Отображение пинга", Icons.Default.NetworkCheck) {
            // Collecting as state makes this block recompose whenever the stored mode changes. If
            // the stored value matches none of the four keys, no chip is highlighted.
            val mode = viewModel.pingDisplayMode().collectAsState()
            // Stored mode key paired with its chip label
            val modes = listOf("time" to "Цифры", "bars" to "Шкала", "both" to "Оба", "dots" to "Точки")
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each chip uses weight(1f), so the four chips split the row width equally after
                // the three 8 dp gaps.
                modes.forEach { (value, label) ->
                    val sel = mode.value == value
                    // The selected chip gets a 15% alpha accent fill, an accent border and bold
                    // accent text. The other chips use the surface fill, the border color and
                    // secondary text.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(10.dp))
                            .background(if (sel) colors.accent().copy(.15f) else colors.surface())
                            .border(
                                1.dp,
                                if (sel) colors.accent() else colors.border(),
                                RoundedCornerShape(10.dp),
                            )
                            .clickable { selectMode(viewModel, value) }
                            .padding(horizontal = 0.dp, vertical = 10.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = label,
                            color = if (sel) colors.accent() else colors.textSecondary(),
                            fontSize = 12.sp,
                            fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal,
                        )
                    }
                }
            }
        }
    }

    /**
     * Only forwards the key. The chip visuals change once the view model's flow emits the new
     * value, not at the moment of the tap.
     */
    private fun selectMode(viewModel: SettingsViewModel, mode: String) {
        viewModel.setPingDisplayMode(mode)
    }
}
