/*
 * Renders one settings list row as a full-width, rounded, tinted button labelled with the
 * traffic-stats text, and opens the traffic-stats dialog when it is tapped. The open or closed
 * state is a local Compose flag held by the row, not by the view model. A tap sets the flag, which
 * makes the same composable call showTrafficStats with the view model. The dialog's onDismiss
 * clears the flag, which removes the dialog on the next recomposition.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.viewmodel.SettingsViewModel

class SettingsExpandableItem(
    private val viewModel: SettingsViewModel,
    private val strings: AppStrings
) {
    @Composable
    fun LazyItemScope.Content() {
                // remember keeps the flag across recompositions of this item only, so the dialog
                // state is lost if the item leaves the lazy list's composition.
                var dialogVisible by remember { mutableStateOf(false) }
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color(0x20FF4444))
                        .border(1.dp, Color(0x40FF4444), RoundedCornerShape(12.dp))
                        .clickable { dialogVisible = true }
                        .pointerHoverIcon(PointerIcon.Hand)
                        .padding(vertical = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = strings.trafficStatsLabel(),
                        color = Color(0xFFFF4444),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
                // The dialog is composed only while the flag is true, and its dismiss callback is
                // the only code shown that resets the flag.
                if (dialogVisible) {
                    showTrafficStats(
                        viewModel = viewModel,
                        onDismiss = { dialogVisible = false }
                    )
                }

            }
}
