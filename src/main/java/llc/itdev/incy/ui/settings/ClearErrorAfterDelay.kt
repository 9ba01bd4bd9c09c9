/*
 * Waits three seconds and then clears a non-null message; a null message returns immediately.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun clearErrorAfterDelay(message: MutableState<String?>) {
    if (message.value != null) {
        delay(3000)
        message.value = null
    }
}
