/*
 * Renders the localized profiles section heading as a lazy-list item, in secondary text color at
 * 13 sp with 8 dp bottom padding, the same style as the update interval label in the source
 * editor.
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

internal class ProfileTitleItem(private val strings: AppStrings, private val colors: AppColors) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Text(text = strings.profilesTitle(), modifier = Modifier.padding(bottom = 8.dp), color = colors.textSecondary(), fontSize = 13.sp)
    }
}
