/*
 * Shows one centred placeholder line when the app list has nothing to show, and picks the wording
 * by whether a search query is active.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

class EmptyMessageItem(
    private val strings: AppStrings,
    private val colors: AppColors,
    private val query: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Box(
            Modifier.fillMaxWidth().padding(32.dp),
            contentAlignment = Alignment.Center
        ) {
            // Reading query.value here makes the message follow the query as it changes: for
            // example, "map" gives No applications matching "map", built as a fixed English
            // template.
            val msg = if (query.value.isNotEmpty())
                "No applications matching \"${query.value}\""
            else {
                // Only the empty-query case uses the localized text.
                strings.noAppsMessage()
            }
            // The 32 dp padding on all sides keeps the message clear of the list edges.
            Text(msg, color = colors.secondaryTextColor(), fontSize = 13.sp)
        }
    }
}
