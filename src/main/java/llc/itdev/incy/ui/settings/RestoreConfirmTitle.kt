/*
 * Draws the restore dialog's title as a single Text, with wording from the string provider and
 * color from the captured theme.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

// Title text of the restore confirmation dialog
class RestoreConfirmTitle(
    private val strings: AppStrings,
    private val theme: AppColors,
) : @Composable () -> Unit {

    @Composable
    override operator fun invoke() {
        // Size and weight are fixed here, so only the wording and color change with strings and
        // theme.
        Text(strings.restoreTitle(), color = theme.titleText(), fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}
