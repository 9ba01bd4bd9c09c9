/*
 * Renders the cancel text of a dialog button from the localization strings, colored with the
 * theme's secondary text color rather than the primary one used by the confirm label.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

/**
 * Класс отрисовки текста кнопки отмены в диалоге
 */
class DialogCancelLabel(
    private val strings: AppStrings,
    private val theme: AppColors
) {
    /**
     * Операция отрисовки метки
     */
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            text = strings.cancel,
            color = theme.textSecondary
        )
    }
}
