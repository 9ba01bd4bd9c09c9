/*
 * Shows the localized ping label from Strings as plain Material text with no styling of its own.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.localization.Strings

class ServerPingText(private val strings: Strings) {
    @Composable
    operator fun invoke() {
        Text(strings.pingLabel())
    }
}
