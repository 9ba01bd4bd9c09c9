/*
 * Muted cancel label; as a RowScope extension it can only be placed inside a row scope such as
 * TextButton's content.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

@Composable
internal fun RowScope.RenameCancelButtonLabel(strings: AppStrings, theme: AppColors) {
    Text(strings.cancelLabel(), color = theme.mutedTextColor())
}
