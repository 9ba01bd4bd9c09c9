/*
 * Cancel action for the rename dialog: a text button that calls onCancel on every click, with no
 * checks.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

@Composable
internal fun RenameCancelButton(onCancel: () -> Unit, strings: AppStrings, theme: AppColors) {
    TextButton(onClick = onCancel) {
        RenameCancelButtonLabel(strings, theme)
    }
}
