/*
 * Shows the save button for the excluded-routes editor. A tap passes the editor's current text to
 * the save callback.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

/**
 * The text state is owned and written by the caller. The button only reads it.
 */
class ExcludedRoutesSaveButton(
    private val onSave  : (String) -> Unit,
    private val text    : MutableState<String>,
    private val strings : AppStrings,
    private val colors  : AppColors
) {
    @Composable
    operator fun invoke() = TextButton(onClick = { onSave(text.value) }) {
        Text(strings.saveButtonLabel(), color = colors.accent())
    }
}
