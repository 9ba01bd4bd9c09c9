/*
 * Confirm label drawn in the theme's label color, the same color the rename field uses for its
 * cursor and focused border.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

@Composable
internal fun RowScope.RenameConfirmButtonLabel(strings: AppStrings, theme: AppColors) {
    Text(strings.confirmLabel(), color = theme.labelColor())
}
