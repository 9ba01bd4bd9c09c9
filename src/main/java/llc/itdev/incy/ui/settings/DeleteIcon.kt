/*
 * Wraps an 18 dp delete icon, tinted with the secondary colour from AppColors, as a composable
 * lambda that fits any @Composable () -> Unit slot.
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

private class DeleteIcon(
    private val colors: AppColors,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A null description marks the icon as decorative for accessibility.
        Icon(
            Icons.Default.Delete,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = colors.secondaryColor(),
        )
    }
}
