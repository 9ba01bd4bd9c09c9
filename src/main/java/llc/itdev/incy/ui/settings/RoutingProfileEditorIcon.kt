/*
 * Draws a Close icon tinted with the theme's primary text color and no content description, when
 * an instance is invoked as a composable.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.theme.AppColors

class RoutingProfileEditorIcon(private val colors: AppColors) {
    @Composable
    operator fun invoke() {
        Icon(imageVector = Icons.Default.Close, contentDescription = null, tint = colors.textPrimary())
    }
}
