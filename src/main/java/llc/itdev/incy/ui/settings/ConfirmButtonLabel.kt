/*
 * Label for the confirm button that shows the localized password label in semibold, in the accent
 * colour once a password is typed and in the disabled colour while it is empty.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

@Composable
internal fun RowScope.ConfirmButtonLabel(
    strings: AppStrings,
    colors: AppColors,
    password: MutableState<String>
) {
    Text(
        text = strings.passwordLabel(),
        color = if (password.value.isNotEmpty()) colors.accent() else colors.disabled(),
        fontWeight = FontWeight.SemiBold
    )
}
