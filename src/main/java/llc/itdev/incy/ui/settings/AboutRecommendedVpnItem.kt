/*
 * Adds a one-row section to a lazy list whose click opens a fixed link in the system browser. Any
 * failure, including missing desktop support, is caught and ignored.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import java.awt.Desktop
import java.net.URI
import llc.itdev.incy.presentation.localization.AppStrings

@Composable
fun LazyItemScope.AboutRecommendedVpnItem(strings: AppStrings) {
    AboutSection(title = strings.recommendedVpnTitle()) {
        AboutActionField(strings.recommendedVpnLabel()) { openRecommendedVpn() }
    }
}

private fun openRecommendedVpn() {
    try { Desktop.getDesktop().browse(URI("https://t.me/example_partner")) } catch (_: Exception) {}
}
