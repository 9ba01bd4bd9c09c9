/*
 * Draws a text button with the dismiss label from actions. A click passes the visible state and
 * false to dismiss.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

internal class DismissButton(
    private val visible: MutableState<Boolean>,
    private val actions: AppStrings,
    private val colors: AppColors,
) {
    @Composable
    operator fun invoke() {
        // The click lambda captures the same MutableState the class holds, so dismiss acts on the
        // state the caller supplied.
        TextButton(onClick = { dismiss(visible, false) }) { Text(actions.dismissLabel(), color = colors.textColor()) }
    }
}
