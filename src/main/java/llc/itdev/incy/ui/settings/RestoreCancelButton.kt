/*
 * Wraps a TextButton as a composable object that calls the captured onClick on each tap, so
 * closing the dialog is left to that callback.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

// Cancel button of the restore confirmation dialog
class RestoreCancelButton(
    private val onClick: () -> Unit,
    private val strings: AppStrings,
    private val theme: AppColors,
) : @Composable () -> Unit {

    @Composable
    override operator fun invoke() {
        TextButton(onClick = onClick) {
            // The secondary color, against the confirm button's primary color and weight, marks
            // this as the lesser action.
            Text(strings.cancelLabel(), color = theme.secondaryText())
        }
    }
}
