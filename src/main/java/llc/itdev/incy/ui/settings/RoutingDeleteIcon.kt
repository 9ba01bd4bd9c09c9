/*
 * Renders the filled Delete icon, tinted with the error colour of the AppColors passed in.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.theme.AppColors

internal class RoutingDeleteIcon(private val colors: AppColors) {

    @Composable
    operator fun invoke() {
        // A null contentDescription marks the icon as decorative, so the surrounding item's text
        // must carry the meaning for accessibility.
        Icon(
            Icons.Default.Delete,
            contentDescription = null,
            tint = colors.errorColor()
        )
    }

}
