/*
 * Confirm button of a delete-selected dialog. A click removes the bulk-selected configs through
 * ServersViewModel, then closes the dialog by writing false to the showDialog state it shares with
 * its caller.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.viewmodel.ServersViewModel

internal class DeleteSelectedConfirmButton(private val viewModel: ServersViewModel, private val showDialog: MutableState<Boolean>, private val strings: AppStrings, private val palette: AppColors) {
    /**
     * Deletes the selected configs first, then closes the dialog.
     */
    private fun confirmAndClose() {
        viewModel.deleteSelectedConfigs()
        showDialog.value = false
    }

    /**
     * The click handler is remembered with viewModel as its key, so recompositions keep the same
     * function reference until the view model changes.
     */
    @Composable
    operator fun invoke() = TextButton(onClick = remember(viewModel) { ::confirmAndClose }) {
        Text(strings.confirmLabel(), color = palette.accent)
    }
}
