/*
 * Text button that calls onDismiss when clicked and shows the localized dismiss label in the
 * button's row scope, with no enabled state of its own.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

@Composable
internal fun DismissButton(
    onDismiss: () -> Unit,
    strings: AppStrings,
    colors: AppColors
) {
    TextButton(onClick = onDismiss) {
        DismissButtonLabel(strings, colors)
    }
}
