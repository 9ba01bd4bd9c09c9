/*
 * Shows a small uppercase section header built from the localized header string, styled with the
 * theme's secondary text colour, a 11sp medium weight and slight letter spacing, with tight
 * padding to sit above a group of list rows.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

internal class GroupHeaderItem(
    private val strings: AppStrings,
    private val colors: AppColors,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Text(
            text = strings.sectionHeader.uppercase(),
            modifier = Modifier.padding(start = 4.dp, top = 4.dp, bottom = 2.dp),
            color = colors.textSecondary,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            letterSpacing = 0.5.sp,
        )
    }
}
