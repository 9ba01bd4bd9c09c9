/*
 * Renders a text button that closes a dialog by setting the caller's showDialog flag to false.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

@Composable
private fun DismissButtonContent(showDialog: MutableState<Boolean>, strings: AppStrings, colors: AppColors) {
    // Remembered without keys, so the lambda keeps the showDialog state passed on first
    // composition.
    val onClick = remember { { showDialog.value = false } }
    TextButton(onClick = onClick) {
        Text(text = strings.dismissLabel(), color = colors.bodyColor())
    }
}
