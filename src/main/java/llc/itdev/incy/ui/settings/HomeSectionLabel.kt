/*
 * Renders a section heading as a list item: the localized section title in upper case, drawn as
 * small muted medium-weight text with slight letter spacing and padding. It keeps no state and
 * shows whatever sectionTitle returns on each composition.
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

class HomeSectionLabel(
    private val resources: AppStrings,
    private val theme: AppColors
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        Text(
            text = resources.sectionTitle().uppercase(),
            modifier = Modifier.padding(start = 4.dp, top = 4.dp, bottom = 2.dp),
            color = theme.muted(), fontSize = 11.sp,
            fontWeight = FontWeight.Medium, letterSpacing = 0.5.sp
        )
    }
}
