/*
 * Renders the cancel button of a dialog: a TextButton labelled by DialogCancelLabel whose click
 * writes false into the dialog-open state handed in by the caller.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

/**
 * Класс кнопки отмены в диалоге
 */
class DialogCancelButton(
    private val dialogOpenState: MutableState<Boolean>,
    private val strings: AppStrings,
    private val theme: AppColors
) {
    /**
     * Операция рендеринга кнопки
     */
    @Composable
    operator fun invoke() {
        // The lambda holds the same MutableState object the caller passed in, so the click changes
        // the caller's state.
        TextButton(onClick = { onCancelClick(dialogOpenState) }) {
            // Here this is the RowScope of the TextButton content, handed on to the label.
            DialogCancelLabel(strings, theme).invoke(this)
        }
    }


    private companion object {
        /**
         * Обработчик клика по кнопке отмены
         */
        private fun onCancelClick(dialogOpenState: MutableState<Boolean>) {
            // Cancel only sets the open flag to false and makes no view model call, so no setting
            // changes.
            dialogOpenState.setBooleanFlagValue(false)
        }
    }
}
