/*
 * Draws the header row of the advanced settings screen: a back-arrow button followed by the bold
 * screen title, centred vertically with 12 dp between them. Clicks go to the supplied callback,
 * and the icon and text colours come from the injected theme.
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

internal class AdvancedSettingsHeaderItem(
    private val onBackClick: () -> Unit,
    private val strings: AppStrings,
    private val theme: AppColors,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The button is fixed at 32 dp square, and the click handler is passed straight
            // through, so what going back does is decided entirely by the caller.
            IconButton(onClick = onBackClick, modifier = Modifier.size(32.dp)) {
                // The auto-mirrored arrow flips direction under a right-to-left layout.
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = theme.iconColor(),
                )
            }
            Text(
                strings.advancedSettingsTitle(), color = theme.textColor(), fontSize = 22.sp, fontWeight = FontWeight.Bold,
            )
        }
    }
}
