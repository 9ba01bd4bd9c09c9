/*
 * Wraps a composable header row in a class, so its callback, strings and colours are fixed at
 * construction and the row is drawn by calling the instance inside a lazy list item.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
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

/**
 * Header row: a back button calling onBack, then the per-app proxy title taken from strings.
 */
class AppRowItem(
    private val onBack: () -> Unit,
    private val strings: AppStrings,
    private val colors: AppColors,
) {
    /**
     * The LazyItemScope argument is accepted but never read, so the row lays out the same wherever
     * the list places it.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The button and title sit 12 dp apart and are centred vertically, so the 32 dp button and
        // the 22 sp title share one middle line.
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The click goes straight to onBack, with nothing else run before or after it.
            IconButton(onBack, modifier = Modifier.size(32.dp)) {
                // The icon tint and the title colour both come from colors.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = colors.iconColor())
            }
            Text(strings.perAppProxyTitle(), color = colors.titleColor(),
                fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
    }
}
