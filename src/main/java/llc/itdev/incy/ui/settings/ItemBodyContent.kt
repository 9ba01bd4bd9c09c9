/*
 * Holds a title and, when invoked for a lazy item, passes it to LabelText.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ItemBodyContent(private val title: String) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = LabelText(title)
}
