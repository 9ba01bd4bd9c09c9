package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

/**
 * Text button on the servers screen that sets [state] to false when clicked.
 */
@Composable
fun DismissTextButton(state: MutableState<Boolean>, labels: AppStrings, colors: AppColors) {
    // The button holds no state of its own; every click only writes the caller's state.
    TextButton(
        onClick = { dismiss(state) },
        content = {
            Text(
                text = labels.dismissText(),
                color = colors.onPrimary()
            )
        }
    )
}

/**
 * Click handler of the dismiss button: clears the flag held in [state] via [updateFlag].
 */
private fun dismiss(state: MutableState<Boolean>) {
    // This handler only ever passes false, so the button can never set the flag back to true.
    updateFlag(state, false)
}
