/*
 * Draws a back-arrow icon tinted with the icon colour of the given AppColors. It has no click
 * handler, so a surrounding button must supply the action.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.theme.AppColors

private class PlainBackIconContent(private val colors: AppColors) {
    @Composable
    operator fun invoke() {
        // AutoMirrored flips the arrow in right-to-left layouts, and screen readers announce
        // "Back".
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            tint = colors.iconColor()
        )
    }
}
