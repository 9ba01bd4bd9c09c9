/*
 * Draws a settings section where the user picks one of four ping methods from a row of equal-width
 * toggle tiles. The current choice is read from the view model's pingMethod state, and a tap sends
 * the tile's key back through selectPingMethod. The highlight therefore follows the view model,
 * not any local state. SettingsSection supplies the titled, iconed frame around the row.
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.viewmodel.SettingsViewModel

@Composable
fun LazyItemScope.PingMethodItem(
    strings: AppStrings,
    viewModel: SettingsViewModel,
    colors: AppColors
) {
    SettingsSection(title = strings.pingMethodTitle(), icon = Icons.Default.NetworkCheck) {
        // Collecting as state recomposes this block whenever the view model's value changes, so a
        // tapped tile lights up only after selectPingMethod updates pingMethod.
        val pingMethod by viewModel.pingMethod.collectAsState()
        // Each pair maps the key stored by the view model to the label shown; a stored value
        // matching none of these keys leaves every tile unselected.
        val options = listOf(
            "incy" to "INCY Ping",
            "tcp" to "TCP",
            "proxy_get" to "HTTP GET",
            "proxy_head" to "HTTP HEAD"
        )

        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            options.forEach { (key, label) ->
                val selected = pingMethod == key
                // A selected tile gets a 15% alpha accent fill with full accent border and text,
                // while the others use the surface, border and secondary text colors.
                val bgColor = if (selected) colors.accent().copy(alpha = 0.15f) else colors.surface()
                val borderColor = if (selected) colors.accent() else colors.border()
                val textColor = if (selected) colors.accent() else colors.textSecondary()
                // weight(1f) splits the row width left after the three 8dp gaps equally among the
                // four tiles, and clip comes before background so the fill follows the rounded
                // corners.
                Box(
                    Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(10.dp))
                        .background(bgColor)
                        .border(1.dp, borderColor, RoundedCornerShape(10.dp))
                        .clickable { viewModel.selectPingMethod(key) }
                        .padding(vertical = 10.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = label,
                        color = textColor,
                        fontSize = 12.sp,
                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
                    )
                }
            }
        }
    }
}
