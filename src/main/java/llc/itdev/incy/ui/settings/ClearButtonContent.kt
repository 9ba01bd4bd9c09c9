/*
 * Renders a 20 dp close button only while the query state holds non-empty text, and a press hands
 * an empty string to setSearchQuery on that same state.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import llc.itdev.incy.presentation.theme.AppColors

internal class ClearButtonContent(
    private val queryState: MutableState<String>,
    private val palette: AppColors
) : @Composable () -> Unit {

    private fun clearQuery(state: MutableState<String>) {
        state.setSearchQuery("")
    }

    @Composable
    override fun invoke() {
        // An empty query draws nothing at all, which leaves the trailing slot of the field blank.
        if (queryState.getSearchQueryValue().isNotEmpty()) {
            val closeIcon = CloseIconContent(palette)
            IconButton(
                onClick = { clearQuery(queryState) },
                modifier = Modifier.size(20.dp),
                content = { closeIcon() }
            )
        }
    }
}
