/*
 * Wraps a TextButton as a composable object that calls the captured onClick on each tap; the
 * restore work happens only in that callback.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

// Confirm button of the restore confirmation dialog
class RestoreConfirmButton(
    private val onClick: () -> Unit,
    private val strings: AppStrings,
    private val theme: AppColors,
) : @Composable () -> Unit {

    @Composable
    override operator fun invoke() {
        TextButton(onClick = onClick) {
            // Primary color and semibold weight set it apart from the cancel button's plain
            // secondary-colored label.
            Text(strings.confirmLabel(), color = theme.primaryText(), fontWeight = FontWeight.SemiBold)
        }
    }
}
