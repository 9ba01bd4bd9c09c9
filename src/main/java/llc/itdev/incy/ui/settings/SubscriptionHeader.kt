/*
 * Draws a centred header line as one lazy-list item inside the subscription server row container.
 * The label comes from the injected strings object's serverText and its colour from the injected
 * colors' textColor, both looked up on every composition. The box spans the full width with 20 dp
 * of vertical padding, so the text sits centred in that band.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

internal class SubscriptionHeader(
    private val serverEntry: AppStrings,
    private val colors: AppColors
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        subscriptionServerRowContainer(true) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 20.dp),
                contentAlignment = Alignment.Center
            ) {
                // The font size is fixed at 13 sp rather than taken from a theme typography style.
                Text(
                    text = serverEntry.serverText(),
                    color = colors.textColor(),
                    fontSize = 13.sp
                )
            }
        }
    }
}
