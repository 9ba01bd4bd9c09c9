/*
 * Draws the Material vertical three-dot icon tinted with the theme's primary text color.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.theme.AppColors

@Composable
internal fun RoutingProfileMoreIcon(colors: AppColors) {
    // A null content description leaves the icon unlabeled for accessibility services.
    Icon(Icons.Default.MoreVert, null, tint = colors.textPrimary())
}
