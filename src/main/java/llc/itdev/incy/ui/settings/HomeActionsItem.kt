/*
 * Holds three click callbacks and, when invoked as a lazy list item, passes them in that order to
 * ActionButtonsRow to draw.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class HomeActionsItem(
    private val onPrimaryClick: () -> Unit,
    private val onSecondaryClick: () -> Unit,
    private val onTertiaryClick: () -> Unit
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        ActionButtonsRow(onPrimaryClick, onSecondaryClick, onTertiaryClick)
    }
}
