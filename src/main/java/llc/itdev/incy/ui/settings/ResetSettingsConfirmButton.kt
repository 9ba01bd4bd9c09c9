/*
 * Confirm button of a settings reset dialog. A click resets the given section through
 * resetSettingsSection, writes null to the shared state to close the dialog, and then may call
 * onConfirm. The handler is remembered with viewModel, page, invokeOnConfirm and onConfirm as
 * keys, so recompositions reuse it until one of them changes.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.viewmodel.SettingsViewModel

/**
 * Confirm action of the reset dialog for section page. A null value in state means no reset dialog
 * is open.
 */
internal class ResetSettingsConfirmButton(
    private val viewModel: SettingsViewModel,
    private val page: SettingsSection,
    private val invokeOnConfirm: Boolean,
    private val onConfirm: () -> Unit,
    private val state: MutableState<SettingsSection?>,
    private val strings: AppStrings,
    private val color: Color,
) {
    @Composable
    operator fun invoke() {
        // Resets the section, closes the dialog and optionally notifies the caller
        val onResetConfirmed = remember(viewModel, page, invokeOnConfirm, onConfirm) {
            {
                // Some work started here finishes later (DELETE_SERVERS deletes on a background
                // coroutine), so the dialog can close and onConfirm can run while that deletion is
                // still going.
                resetSettingsSection(viewModel, page)
                state.value = null
                // onConfirm runs only after the section has been reset and the dialog closed, and
                // never when invokeOnConfirm is false.
                if (invokeOnConfirm) {
                    onConfirm()
                }
            }
        }
        TextButton(onClick = onResetConfirmed) {
            Text(text = strings.resetLabel, color = color)
        }
    }
}
