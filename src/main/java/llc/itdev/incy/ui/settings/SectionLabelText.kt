package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

/**
 * Класс операции отрисовки метки секции
 *
 * @property strings Строки локализации
 * @property theme Цветовая тема
 */
class SectionLabelText(
    private val strings: AppStrings,
    private val theme: AppColors
) {
    /**
     * Операция отрисовки метки
     */
    @Composable
    operator fun invoke() {
        // Only strings.sectionLabel and theme.textSecondary are read. The label holds no state and
        // has no click handling.
        Text(
            text = strings.sectionLabel,
            color = theme.textSecondary
        )
    }
}
