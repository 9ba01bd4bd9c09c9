/*
 * Draws a decorative badge: a 32dp square with 8dp rounded corners, filled with the accent colour
 * at 10% alpha, holding a centred 18dp star in the full accent colour.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import llc.itdev.incy.presentation.theme.AppColors

class StarBadge(private val palette: AppColors) {
    @Composable
    operator fun invoke() {
        Box(
            modifier = Modifier
                .size(32.dp)
                .background(AppColors.accent().copy(alpha = 0.1f), RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Default.Star,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = AppColors.accent()
            )
        }
    }
}
