/*
 * Draws an 18 dp star on a 32 dp rounded tile as a composable lambda, with the tile and the icon
 * both tinted from one accent colour.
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

private class SubscriptionStarIcon(
    private val appColors: AppColors,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Read once so the tile and the star share one colour.
        val accent = AppColors.primaryColor()
        // Size is applied before background, so the 10%-alpha accent fills the whole 32 dp tile,
        // and centring the 18 dp star leaves 7 dp on each side.
        Box(
            modifier =
                Modifier
                    .size(32.dp)
                    .background(
                        color = accent.copy(alpha = 0.1f),
                        shape = RoundedCornerShape(8.dp),
                    ),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Default.Star,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = accent,
            )
        }
    }
}
