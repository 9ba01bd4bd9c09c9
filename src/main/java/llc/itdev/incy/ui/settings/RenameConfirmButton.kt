/*
 * Confirm action for the rename dialog, labelled by RenameConfirmButtonLabel.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

/**
 * Confirms the rename with the current text, ignoring blank input.
 */
@Composable
internal fun RenameConfirmButton(
    onConfirm: (String) -> Unit,
    text: MutableState<String>,
    strings: AppStrings,
    theme: AppColors,
) {
    // The click lambda is remembered per onConfirm and reads the text state at click time, not at
    // composition, so it sees the latest typed value; "  " is dropped, while " a " is passed with
    // its spaces.
    TextButton(
        onClick = remember(onConfirm) {
            {
                val value = readTextValue(text)
                if (value.isNotBlank()) onConfirm(value)
            }
        },
    ) {
        RenameConfirmButtonLabel(strings, theme)
    }
}
