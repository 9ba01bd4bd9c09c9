/*
 * Draws the minus glyph for a stepper's decrease control at a fixed 16 dp, tinted from the shared
 * palette, with a fixed English accessibility label.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import llc.itdev.incy.presentation.theme.AppColors

@Suppress("FunctionName")
internal class StepperDecreaseIcon(private val themeColors: AppColors) {
@Composable
operator fun invoke() {
	return Icon(
		imageVector = Icons.Default.Remove,
		contentDescription = "Decrease",
		modifier = Modifier.size(16.dp),
		tint = themeColors.iconTint()
	)
}
}
