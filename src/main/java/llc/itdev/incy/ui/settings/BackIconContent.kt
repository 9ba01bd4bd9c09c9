/*
 * Draws the back arrow in the theme accent color as composable content, with a spoken label for
 * screen readers.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.theme.AppColors

internal class BackIconContent(private val colors: AppColors) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            tint = colors.accent(),
        )
    }
}
