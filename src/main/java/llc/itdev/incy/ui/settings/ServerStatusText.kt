/*
 * Shows the favorites action text. When highlighted is true it offers removal from favorites, and
 * otherwise it offers adding, with both wordings taken from Strings.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.localization.Strings

class ServerStatusText(
    private val highlighted: Boolean,
    private val strings: Strings
) {
    @Composable
    operator fun invoke() {
        Text(if (highlighted) strings.removeFromFavorites() else strings.addToFavorites())
    }
}
