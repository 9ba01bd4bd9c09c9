package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

/**
 * Text button at the bottom of the server info dialog.
 */
@Composable
fun ConfirmButtonContent(
    onClick: () -> Unit,
    labels: AppStrings,
    colors: AppColors
) {
    // Only the label takes the theme color; the button itself keeps its default TextButton
    // styling.
    TextButton(onClick = onClick) {
        Text(labels.confirm, color = colors.accent)
    }
}
