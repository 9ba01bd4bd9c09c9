/*
 * Renders the About and URL schemes settings pages in a dark theme with default AppStrings and
 * checks the text they show. The TempHome rule gives each test its own home directory. The scheme
 * test cross-checks the page against ProxyProtocol in both directions, so the page must list every
 * protocol scheme, and every listed scheme except incy must be accepted by fromScheme.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import llc.itdev.incy.TempHome
import llc.itdev.incy.domain.model.ProxyProtocol
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.localization.LocalAppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.presentation.theme.AppThemeMode
import llc.itdev.incy.presentation.theme.LocalAppColors
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test

class AboutPageTest {
    @get:Rule
    val rule = createComposeRule()
    @get:Rule
    val home = TempHome()

    /**
     * Wraps a page in the two composition locals the pages read: dark-theme colors and default
     * strings.
     */
    private fun show(page: @Composable () -> Unit) = rule.setContent {
        CompositionLocalProvider(
            LocalAppColors provides AppColors.forTheme(AppThemeMode.DARK),
            LocalAppStrings provides AppStrings(),
            content = page
        )
    }

    @Test
    fun aboutPageShowsTheCoreVersion() {
        show { AboutPage {} }
        // The version shown must be the same one the core executable reports.
        rule.onNodeWithText("0.0.0-standin").assertIsDisplayed()
    }

    @Test
    fun urlSchemesPageListsEveryParsedScheme() {
        show { UrlSchemesPage {} }
        // Every protocol ProxyProtocol.all returns must appear on the page as its scheme followed
        // by "://".
        ProxyProtocol.all().forEach { rule.onNodeWithText("${it.scheme}://").assertExists() }
        // Every other listed scheme is one parseLink dispatches on.
        urlSchemes(AppStrings()).filter { it.scheme != "incy" }.forEach {
            rule.onNodeWithText("${it.scheme}://").assertExists()
            // The scheme is the failure message, so a listed scheme that fromScheme does not
            // recognise is named in the error; incy is skipped here and only checked to be on the
            // page.
            assertNotNull(it.scheme, ProxyProtocol.fromScheme(it.scheme))
        }
        rule.onNodeWithText("incy://").assertExists()
    }
}
