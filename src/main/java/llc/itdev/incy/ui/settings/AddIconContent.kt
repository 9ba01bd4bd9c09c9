/*
 * Draws the Material add icon in the theme accent color as reusable composable content.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.theme.AppColors

internal class AddIconContent(private val colors: AppColors) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // No content description, so screen readers treat the icon as decorative.
        Icon(imageVector = androidx.compose.material.icons.Icons.Default.Add, contentDescription = null, tint = colors.accent())
    }
}
