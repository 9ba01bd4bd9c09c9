/*
 * Renders the ping timeout section as a stepper limited to 1 to 15 seconds, in steps of one. The
 * shown value comes from a State<Int> supplied by the caller, and changes only go to the view
 * model's setPingTimeout. The stepper therefore moves only once that state reflects the stored
 * timeout.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Timer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.viewmodel.SettingsViewModel

class PingTimerItemContent(
    private val strings: AppStrings,
    private val timeoutStore: SettingsViewModel,
    private val timeoutState: State<Int>
) {
    @Composable
    fun LazyItemScope.Content() {
        SettingsSection(icon = Icons.Default.Timer, title = strings.pingTimeoutTitle()) {
            settingsStepperItem(
                title = strings.pingTimeoutLabel(),
                subtitle = strings.pingTimeoutDescription(),
                value = getTimeoutSeconds(),
                unit = "s",
                range = 1..15,
                step = 1,
                onValueChange = { setTimeout(it) }
            )
        }
    }

    /**
     * Read during composition of Content, so a change to timeoutState recomposes the stepper.
     */
    private fun getTimeoutSeconds(): Int = timeoutState.value

    private fun setTimeout(value: Int) {
        timeoutStore.setPingTimeout(value)
    }
}
