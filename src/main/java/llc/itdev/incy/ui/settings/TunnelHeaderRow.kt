/*
 * Draws a header row for a lazy list: a 32 dp back button followed by the bold 22 sp tunnel title.
 * Both are vertically centred with 12 dp between them. A click goes straight to onBackClick, and
 * the row holds no state.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

internal class TunnelHeaderRow(
    private val onBackClick: () -> Unit,
    private val strings: AppStrings,
    private val colors: AppColors
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon content is built from the same AppColors passed to this row, and a new
            // instance is created on each composition.
            IconButton(onClick = onBackClick, modifier = Modifier.size(32.dp)) { BackIconContent(colors).invoke() }
            // The title comes from strings.tunnelName(), so it follows whichever AppStrings
            // instance the caller supplies.
            Text(
                text = strings.tunnelName(),
                color = colors.textPrimary(),
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
