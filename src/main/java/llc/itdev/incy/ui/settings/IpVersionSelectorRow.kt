/*
 * Renders the IP-version picker as a row of rounded, bordered option boxes. Each box reads the
 * current choice from a State and reports clicks to the SettingsViewModel. Because that State is
 * read during composition, a change to it recomposes the row and restyles every box. The row keeps
 * no selection of its own.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.viewmodel.SettingsViewModel

/**
 * Three equal-width options. The highlighted one is whichever equals selectedIpVersion.getLabel().
 * Clicks only call viewModel.setIpVersion, so the highlight moves only when that state updates.
 */
internal class IpVersionSelectorRow(
    private val colors: AppColors,
    private val viewModel: SettingsViewModel,
    private val selectedIpVersion: State<String>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // The fixed order sets left-to-right placement. These lowercase keys are what
            // setIpVersion receives and what getLabel() must match exactly, because the comparison
            // is case-sensitive and only the displayed text is uppercased. A label matching none
            // of them leaves every box unhighlighted.
            listOf("ipv4", "ipv6", "auto").forEach { version ->
                val isSelected = selectedIpVersion.getLabel() == version
                // weight(1f) on each of the three boxes splits the width left after the two 8 dp
                // gaps equally. clip comes before background, border and clickable, so the fill
                // and click ripple stay inside the rounded corners. padding comes last, so the
                // padded area also reacts to clicks.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(8.dp))
                        .background(
                            if (isSelected) {
                                // Example: if getLabel() returns "ipv6", only the middle box gets
                                // this 15%-alpha accent fill, an accent border and accent "IPV6"
                                // text. The other two boxes use surfaceVariant, outline and
                                // textMuted.
                                colors.accent().copy(alpha = 0.15f)
                            } else {
                                colors.surfaceVariant()
                            }
                        )
                        .border(
                            1.dp,
                            if (isSelected) {
                                colors.accent()
                            } else {
                                colors.outline()
                            },
                            RoundedCornerShape(8.dp)
                        )
                        .clickable { viewModel.setIpVersion(version) }
                        .padding(vertical = 8.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = version.uppercase(),
                        color = if (isSelected) {
                            colors.accent()
                        } else {
                            colors.textMuted()
                        },
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }
    }
}
