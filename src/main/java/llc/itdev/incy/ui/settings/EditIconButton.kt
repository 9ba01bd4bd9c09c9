/*
 * Renders a 20 dp button with a hand hover cursor that shows the accent check icon. Clicking it
 * hands the current text to onEdit and then turns the shared selected flag off. Both MutableStates
 * belong to the caller, so these updates are visible to whatever else reads them.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import llc.itdev.incy.presentation.theme.AppColors

internal class EditIconButton(
    private val onEdit: (String) -> Unit,
    private val text: MutableState<String>,
    private val selected: MutableState<Boolean>,
    private val colors: AppColors,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(
            onClick = ::onEditClick,
            modifier = Modifier
                .size(20.dp)
                .pointerHoverIcon(PointerIcon.Hand),
        ) { CheckIconContent(colors).invoke() }
    }

    /**
     * onEdit runs before setSelected(false), so the callback is invoked while this method has not
     * yet touched the selected flag.
     */
    private fun onEditClick() {
        onEdit(text.getInputValue())
        selected.setSelected(false)
    }
}
