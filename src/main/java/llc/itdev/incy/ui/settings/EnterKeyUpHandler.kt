/*
 * Turns a release of the Enter key into a submit of the current input text, then clears the shared
 * enabled flag.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class EnterKeyUpHandler(
	private val onSubmit: (String) -> Unit,
	private val inputValue: MutableState<String>,
	private val isEnabled: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
	/**
	 * Acts only on key-up, so each press submits once. Any other event returns false and is left
	 * unconsumed.
	 */
	override fun invoke(keyEvent: KeyEvent): Boolean =
		if (keyEvent.key == Key.Enter && keyEvent.type == KeyEventType.KeyUp) {
			onSubmit(inputValue.value)
			// Runs after onSubmit, so the callback still sees the flag in its earlier state.
			isEnabled.value = false
			true
		} else false
}
