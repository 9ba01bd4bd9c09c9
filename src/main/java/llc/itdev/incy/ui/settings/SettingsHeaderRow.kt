/*
 * Lays out a row holding a back button that calls onBack and a bold 22sp title taken from entry,
 * with both coloured from the palette.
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

/** Back arrow + title row of the connection settings screen. */
private class SettingsHeaderRow(
    private val onBack: () -> Unit,
    private val entry: AppStrings,
    private val palette: AppColors,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Children are centred vertically and spaced 12dp apart.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The button is fixed at 32dp, and each click calls onBack.
            IconButton(onClick = onBack, modifier = Modifier.size(32.dp)) {
                // A new BackIcon is built on each recomposition and invoked at once; it only
                // draws, so clicks are left to the IconButton.
                BackIcon(palette)()
            }
            // The title string and its colour are read again on each recomposition.
            Text(
                text = entry.title(),
                color = palette.textPrimary(),
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }

    /**
     * Draws the auto-mirrored arrow, which flips in right-to-left layouts, tinted with the primary
     * colour.
     */
    private class BackIcon(private val palette: AppColors) {
        @Composable
        operator fun invoke() {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Back",
                tint = palette.primary(),
            )
        }
    }
}
