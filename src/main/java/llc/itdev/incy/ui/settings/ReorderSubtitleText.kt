/*
 * Shows the save label as row content, colored white by default and switched to the theme's
 * highlight color whenever highlighted is true, so the color follows that flag on each
 * recomposition.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

@Composable
fun RowScope.ReorderSubtitleText(
    strings: AppStrings,
    highlighted: Boolean,
    theme: AppColors
) {
    Text(
        text = strings.save(),
        color = if (highlighted) theme.highlightColor() else Color.White
    )
}
