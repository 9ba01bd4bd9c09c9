/*
 * Title text for the rename dialog, taken from the strings and drawn in the theme's main text
 * color.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

@Composable
internal fun RenameDialogTitle(strings: AppStrings, theme: AppColors) {
    Text(strings.dialogTitle(), color = theme.textColor())
}
