/*
 * Waits three seconds, then sets the given string state to empty.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.runtime.MutableState

suspend fun clearStateDelay(state: MutableState<String>) {
        kotlinx.coroutines.delay(3000L)
        state.value = ""
    }
