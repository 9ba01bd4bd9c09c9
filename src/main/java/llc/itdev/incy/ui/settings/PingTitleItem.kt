/*
 * Draws the ping screen's header as a row holding an icon button and the localized title in bold.
 * The caller decides what the button does by passing onIconClick, so this item holds no navigation
 * logic of its own.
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

@Composable
fun LazyItemScope.PingTitleItem(
    onIconClick: () -> Unit,
    strings: AppStrings,
    colors: AppColors
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(
            onClick = onIconClick,
            modifier = Modifier.size(32.dp)
        ) {
            // PingSettingsBackIcon(colors) returns something callable, and the trailing () invokes
            // it here so the icon is drawn inside the button.
            PingSettingsBackIcon(colors)()
        }
        Text(
            text = strings.pingTitle(),
            color = colors.textPrimary(),
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
