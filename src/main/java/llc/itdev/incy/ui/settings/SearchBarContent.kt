/*
 * Decoration for the search field: it composes content() on every call and adds the hint
 * placeholder before it only while query has no characters, so a query of a single space already
 * hides the hint.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

/**
 * Search field decoration: shows the placeholder while the query is empty.
 */
@Composable
internal fun SearchBarContent(
    query: String,
    strings: AppStrings,
    theme: AppColors,
    content: @Composable () -> Unit,
) {
    if (query.isEmpty()) {
        Text(
            strings.searchPlaceholder(),
            color = theme.hintColor(),
            fontSize = 14.sp,
        )
    }
    content()
}
