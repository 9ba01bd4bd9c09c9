package llc.itdev.incy.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * On Enter key release, submits the text unless it is blank and consumes the event.
 */
internal class SubmitOnEnterKeyHandler(
    private val onSubmit: (String) -> Unit,
    private val textState: MutableState<String>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only Enter's KeyUp acts; KeyDown and other keys return false so normal handling
        // continues.
        if (event.key != Key.Enter || event.type != KeyEventType.KeyUp) return false
        val value = readTextValue(textState)
        if (value.isNotBlank()) onSubmit(value)
        // Returns true even for blank text, so Enter is consumed either way.
        return true
    }
}
