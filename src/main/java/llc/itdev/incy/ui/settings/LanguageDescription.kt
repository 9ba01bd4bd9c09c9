/*
 * Shows one short description line as a lazy-list item, using the text from the string source, the
 * theme's secondary color and a 12sp size. The class is itself the composable function that a lazy
 * list calls with its item scope.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

class LanguageDescription(
    private val model: AppStrings,
    private val theme: AppColors,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Text(text = model.description(),
            modifier = Modifier.padding(horizontal = 4.dp),
            color = theme.onSurfaceVariant(),
            fontSize = 12.sp,
        )
    }
}
