/*
 * Text button that passes the current password value to onConfirm and stays disabled while that
 * password is empty; its label reads the same state to pick a colour.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

@Composable
internal fun ConfirmButton(
    onConfirm: (String) -> Unit,
    password: MutableState<String>,
    strings: AppStrings,
    colors: AppColors
) {
    TextButton(
        onClick = { onConfirm(password.value) },
        enabled = password.value.isNotEmpty()
    ) {
        ConfirmButtonLabel(strings, colors, password)
    }
}
