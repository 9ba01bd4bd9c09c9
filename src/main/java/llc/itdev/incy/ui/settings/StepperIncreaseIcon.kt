/*
 * Draws the plus glyph for a stepper's increase control at a fixed 16 dp, with its own
 * accessibility label, matching the decrease icon in size and tint.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import llc.itdev.incy.presentation.theme.AppColors

@Suppress("FunctionName")
internal class StepperIncreaseIcon(private val themeColors: AppColors) {
@Composable
operator fun invoke() {
	return Icon(
		imageVector = Icons.Default.Add,
		contentDescription = "Increase",
		modifier = Modifier.size(16.dp),
		tint = themeColors.iconTint()
	)
}
}
