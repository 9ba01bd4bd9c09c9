package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

/**
 * Класс операции отрисовки заголовка секции
 *
 * @property strings Строки локализации
 * @property theme Цветовая тема
 */
class SectionTitleText(
    private val strings: AppStrings,
    private val theme: AppColors
) {
    /**
     * Операция отрисовки заголовка
     */
    @Composable
    operator fun invoke() {
        // The title takes the accent colour, unlike SectionLabelText, which draws its text in
        // textSecondary.
        Text(
            text = strings.sectionTitle,
            color = theme.accent
        )
    }
}
