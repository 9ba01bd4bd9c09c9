/*
 * Builds the About screen header: a back button that runs the caller's callback, next to a bold
 * title. The back arrow is drawn by a separate icon class that uses the same color palette as the
 * title.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

@Suppress("FunctionName")
internal class AboutHeaderRow(
	private val onBackClick: () -> Unit,
	private val strings: AppStrings,
	private val themeColors: AppColors
) {
	@Composable
	operator fun invoke(scope: LazyItemScope) {
		// Centers the button and title vertically and keeps 12 dp between them.
		return Row(
			verticalAlignment = Alignment.CenterVertically,
			horizontalArrangement = Arrangement.spacedBy(12.dp)
		) {
			// The button is fixed at 32 dp and fires onBackClick on tap. A new AboutBackIcon is
			// built for its content on each composition.
			IconButton(onClick = onBackClick, modifier = Modifier.size(32.dp)) { AboutBackIcon(themeColors).invoke() }
			Text(text = strings.aboutTitle(), fontSize = 22.sp, fontWeight = FontWeight.Bold, color = themeColors.titleText())
		}
	}
}

@Suppress("FunctionName")
internal class AboutBackIcon(private val themeColors: AppColors) {
	@Composable
	operator fun invoke() {
	// The auto-mirrored arrow flips under right-to-left layouts. Its tint comes from the same
	// palette as the header title.
	return Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = themeColors.iconTint())
}
}
