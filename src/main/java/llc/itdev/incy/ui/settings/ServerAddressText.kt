/*
 * Shows the localized address label from Strings as plain Material text with no styling of its
 * own.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.localization.Strings

class ServerAddressText(private val strings: Strings) {
    @Composable
    operator fun invoke() {
        Text(strings.addressLabel())
    }
}
