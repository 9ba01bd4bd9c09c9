/*
 * Draws a 16 dp close icon as a callable composable object, tinted with the secondary text colour
 * of the injected AppColors.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import llc.itdev.incy.presentation.theme.AppColors

internal class CloseIconContent(private val colors: AppColors) {
    @Composable operator fun invoke() {
        // The null content description gives the icon no label for accessibility services.
        Icon(
            Icons.Default.Close,
            null,
            Modifier.size(16.dp),
            tint = colors.textSecondary()
        )
    }
}
