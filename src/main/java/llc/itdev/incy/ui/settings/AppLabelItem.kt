/*
 * Renders one text line as a lazy-list item, taking its text from strings.label() and its color
 * from colors.text(), at 13sp semibold.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

class AppLabelItem(
    private val strings: AppStrings,
    private val colors: AppColors,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
override fun invoke(scope: LazyItemScope): Unit = Text(
        strings.label(),
        color = colors.text(),
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
    )
}
