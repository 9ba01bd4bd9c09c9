/*
 * Draws the back arrow tinted with the theme's primary color, as a composable that takes no
 * arguments. The auto-mirrored arrow flips in right-to-left layouts, and the spoken label is
 * always the fixed text "Back".
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.theme.AppColors

internal class PingSettingsBackIcon(
    private val theme: AppColors,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            tint = theme.primary(),
        )
    }
}
