/*
 * Draws a 16 dp trash-can icon tinted with the theme's secondary text color from AppColors.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import llc.itdev.incy.presentation.theme.AppColors

class ServerDeleteIcon(private val colors: AppColors) {
    @Composable
    operator fun invoke() {
        // The null content description marks the icon as decorative, so any meaning for
        // accessibility has to come from the button or text around it.
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = colors.textSecondary()
        )
    }
}
