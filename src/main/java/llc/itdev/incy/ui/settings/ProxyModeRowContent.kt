/*
 * Renders the proxy-mode setting as two equal cards, bypass and proxy, inside a settings section.
 * Each card works out whether it is selected by comparing its key with the string held in
 * proxyModeState, and it styles its border, fill, icon and text from that. A click only passes the
 * card's key to SettingsViewModel.setProxyMode. The highlight is read back from the state, so it
 * moves only when that state's value changes and the content recomposes.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.viewmodel.SettingsViewModel

/**
 * The mode State is taken in the constructor and read inside invoke, so each recomposition reads
 * its current value.
 */
internal class ProxyModeRowContent(private val strings: AppStrings, private val colors: AppColors, private val viewModel: SettingsViewModel, private val proxyModeState: State<String>) {
    @Composable operator fun invoke(scope: LazyItemScope) {
        SettingsSection(strings.proxyModeTitle(), Icons.Default.SwapHoriz) {
            // The cards sit 8 dp apart and are aligned to the top, so cards of different heights
            // line up at their upper edge.
            Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(8.dp), Alignment.Top) {
                // One selectable card per mode; the key is passed to the view model on click
                listOf(Pair("bypass", strings.bypassLabel()), Pair("proxy", strings.proxyLabel())).forEach { pair ->
                    val sel = proxyModeState.value == pair.first
                    // Each card gets weight(1f), so the two split the row width equally. Clip
                    // comes before background and clickable, so the fill and the click ripple both
                    // follow the 10 dp rounded corners. Padding comes after clickable, so the
                    // padded area still reacts to taps.
                    Box(
                        Modifier.weight(1f)
                            .clip(RoundedCornerShape(10.dp))
                            .background(if (sel) colors.accent().copy(alpha = 0.15f) else colors.surface())
                            .border(1.dp, if (sel) colors.accent() else colors.border(), RoundedCornerShape(10.dp))
                            .clickable { viewModel.setProxyMode(pair.first) }
                            .padding(vertical = 12.dp),
                        Alignment.Center
                    ) {
                        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                            // Only the key "bypass" gets the block icon; every other key, which
                            // here is "proxy", gets the lock.
                            Icon(
                                if (pair.first == "bypass") Icons.Default.Block else Icons.Default.Lock,
                                null, Modifier.size(20.dp),
                                tint = if (sel) colors.accent() else colors.textSecondary()
                            )
                            Spacer(Modifier.height(4.dp))
                            // The selected label turns bold and takes the accent colour. A state
                            // string matching neither key leaves both labels normal.
                            Text(
                                pair.second,
                                color = if (sel) colors.accent() else colors.textPrimary(),
                                fontSize = 13.sp,
                                fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal
                            )
                            // The description uses the same key test as the icon, so any key other
                            // than "bypass" shows the proxy description.
                            Text(
                                if (pair.first == "bypass") strings.bypassDescription() else strings.proxyDescription(),
                                color = colors.textSecondary(),
                                fontSize = 10.sp
                            )
                        }
                    }
                }
            }
        }
    }
}
