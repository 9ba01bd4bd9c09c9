/*
 * Renders a text button that asks the view model to refresh latency, then closes the dialog by
 * clearing the showDialog flag.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.viewmodel.ServersViewModel

@Composable
private fun ResetButtonContent(
    viewModel: ServersViewModel,
    showDialog: MutableState<Boolean>,
    strings: AppStrings,
    colors: AppColors,
) {
    // Keyed on viewModel only, so a different showDialog state passed later is not captured.
    val onClick = remember(viewModel) {
        {
            viewModel.refreshLatency()
            showDialog.value = false
        }
    }
    TextButton(onClick = onClick) { ResetButtonLabel(strings, colors.accent) }
}
