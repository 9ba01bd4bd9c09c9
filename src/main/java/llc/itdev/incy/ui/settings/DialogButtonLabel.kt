/*
 * Renders the confirm text of a dialog button, taking the string from the localization strings and
 * the primary text color from the theme.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

/**
 * Класс отрисовки текста кнопки подтверждения в диалоге
 */
class DialogButtonLabel(
    private val strings: AppStrings,
    private val theme: AppColors
) {
    /**
     * Операция отрисовки текста
     */
    @Composable
    operator fun invoke(scope: RowScope) {
        // The Text is emitted into the caller's composition, so in DialogConfirmButton it lands
        // inside the TextButton row.
        Text(
            text = strings.confirm,
            color = theme.textPrimary
        )
    }
}
