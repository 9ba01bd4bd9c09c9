/*
 * Renders the confirm button of a dialog: a TextButton labelled by DialogButtonLabel. Its click
 * passes the current dialog-open flag to the view model's setConfirmed and then sets the confirmed
 * state to false. Both MutableState objects come from the caller, so the click updates state the
 * caller holds.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.viewmodel.SettingsViewModel

/**
 * Класс кнопки подтверждения в диалоге
 */
class DialogConfirmButton(
    private val viewModel: SettingsViewModel,
    private val dialogOpenState: MutableState<Boolean>,
    private val confirmedState: MutableState<Boolean>,
    private val strings: AppStrings,
    private val theme: AppColors
) {
    /**
     * Операция рендеринга кнопки
     */
    @Composable
    operator fun invoke() {
        TextButton(onClick = { onConfirmClick(viewModel, dialogOpenState, confirmedState) }) {
            DialogButtonLabel(strings, theme).invoke(this)
        }
    }


    private companion object {
        /**
         * Обработчик клика по кнопке подтверждения
         */
        private fun onConfirmClick(
            viewModel: SettingsViewModel,
            dialogOpenState: MutableState<Boolean>,
            confirmedState: MutableState<Boolean>
        ) {
            // The value sent is the dialog-open flag as read through isStateTrue at click time,
            // not a fixed true.
            viewModel.setConfirmed(dialogOpenState.isStateTrue())
            // Only confirmedState is reset here, and dialogOpenState is left as it is.
            confirmedState.setBooleanFlagValue(false)
        }
    }
}
