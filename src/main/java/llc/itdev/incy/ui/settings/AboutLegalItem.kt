/*
 * Builds a legal and contact section for a lazy list, with five rows separated by dividers. Each
 * row's click calls a private helper that hands one fixed web or mailto URI to java.awt.Desktop.
 * Every helper catches any Exception and does nothing with it, so a platform without desktop
 * browsing support turns the click into a silent no-op.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import java.awt.Desktop
import java.net.URI
import llc.itdev.incy.presentation.localization.AppStrings

@Composable
fun LazyItemScope.AboutLegalItem(strings: AppStrings) {
    AboutSection(title = strings.legalTitle()) {
        AboutActionField(strings.termsLabel()) { openTerms() }
        FieldDivider()
        AboutActionField(strings.privacyLabel()) { openPrivacy() }
        FieldDivider()
        AboutActionField(strings.licensesLabel()) { openLicenses() }
        FieldDivider()
        // The contact rows show their handle as visible text, and the click handler opens the
        // matching target.
        AboutContactField(strings.emailLabel(), "main@vendor.example") { openEmail() }
        FieldDivider()
        AboutContactField("Telegram", "@example_channel") { openTelegram() }
    }
}

private fun openTerms() {
    try { Desktop.getDesktop().browse(URI("https://vendor.example/terms/")) } catch (_: Exception) {}
}
private fun openPrivacy() {
    try { Desktop.getDesktop().browse(URI("https://vendor.example/privacy/")) } catch (_: Exception) {}
}
private fun openLicenses() {
    try { Desktop.getDesktop().browse(URI("https://vendor.example/licenses/")) } catch (_: Exception) {}
}
private fun openEmail() {
    try { Desktop.getDesktop().browse(URI("mailto:main@vendor.example")) } catch (_: Exception) {}
}
private fun openTelegram() {
    try { Desktop.getDesktop().browse(URI("https://t.me/example_channel")) } catch (_: Exception) {}
}
