/*
 * Opens each settings page by itself in a Compose test host and checks that a click's pick is
 * stored, reading it back from the view model or from a new PreferencesManager. The setup is
 * shared: user.home moves to a temporary directory before the view model and its
 * PreferencesManager are built, and tearDown restores it. On long pages scrollTo brings a text
 * into view before it is clicked. The per-app test uses the real list of installed apps and is
 * skipped when that list is empty.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.platform.AppRepository
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.localization.LocalAppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.presentation.theme.LocalAppColors
import llc.itdev.incy.viewmodel.SettingsViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test

class SettingsPagesTest {
    @get:Rule
    val rule = createComposeRule()

    private lateinit var home: File
    private var oldHome: String? = null
    private lateinit var vm: SettingsViewModel

    @Before
    fun setUp() {
        oldHome = System.getProperty("user.home")
        home = Files.createTempDirectory("incy-pages").toFile()
        System.setProperty("user.home", home.absolutePath)
        vm = SettingsViewModel(PreferencesManager())
    }

    @After
    fun tearDown() {
        System.setProperty("user.home", oldHome!!)
    }

    private fun show(page: @Composable () -> Unit) = rule.setContent {
        CompositionLocalProvider(LocalAppColors provides AppColors.Dark, LocalAppStrings provides AppStrings(), content = page)
    }

    /**
     * onNode expects a single match, so this works only on pages that have exactly one scrollable
     * container.
     */
    private fun scrollTo(text: String) = rule.onNode(hasScrollAction()).performScrollToNode(hasText(text))

    @Test
    fun connectionToggleIsStoredAndReadBack() {
        show { ConnectionPage(vm) {} }
        // The IPv6 row shows only while auto-start is on.
        rule.onNodeWithText("IPv6").assertDoesNotExist()
        rule.onNodeWithText("Auto start").performClick()
        // This row exists only because the auto start click above turned it on.
        rule.onNodeWithText("IPv6").performClick()
        rule.waitForIdle()
        assertTrue(vm.preferences.ipv6Enabled.flow.value)
        // Checked twice: in the view model's live state and in a new PreferencesManager that reads
        // the stored file.
        assertTrue(PreferencesManager().ipv6Enabled.flow.value)
    }

    @Test
    fun pingMethodAndUrlAreStored() {
        show { PingPage(vm) {} }
        rule.onNodeWithText("TCP").performClick()
        scrollTo("Cloudflare")
        rule.onNodeWithText("Cloudflare").performClick()
        rule.waitForIdle()
        val again = PreferencesManager()
        // pingMethod and pingUrl are flows here; first() inside runBlocking blocks the test until
        // their first value is read.
        assertEquals("tcp", runBlocking { again.pingMethod.first() })
        // Picking the named preset stores its URL, not its label.
        assertEquals("https://cp.cloudflare.com", runBlocking { again.pingUrl.first() })
    }

    @Test
    fun tunnelPageShowsItsOptions() {
        show { TunnelPage(vm, {}) }
        rule.onNodeWithText("Split tunnel").assertExists()
        rule.onNodeWithText("Multiplexing").assertExists()
        rule.onNodeWithText("IP version").performClick()
        // The picker shows "IPV6" but the stored value is the lower-case "ipv6" checked below.
        rule.onNodeWithText("IPV6").performClick()
        scrollTo("VPN DNS")
        rule.onNodeWithText("VPN DNS").performClick()
        scrollTo("Google DNS")
        // The DNS preset is stored as its two addresses joined by a comma.
        rule.onNodeWithText("Google DNS").performClick()
        rule.waitForIdle()
        assertEquals("ipv6", vm.preferences.ipVersion.flow.value)
        assertEquals("8.8.8.8,8.8.4.4", vm.preferences.vpnDns.flow.value)
    }

    @Test
    fun perAppPageListsInstalledAppsAndSelectsOne() {
        // firstOrNull gives null on a machine with no listed apps, and assumeTrue then marks the
        // test skipped instead of failed.
        val app = AppRepository.installedApps.firstOrNull()
        assumeTrue(app != null)
        show { PerAppProxyPage(vm) {} }
        // The app rows may take a while to appear; waitUntil polls up to 10 seconds for the path
        // text.
        rule.waitUntil(10_000) { rule.onAllNodesWithText(app!!.executablePath).fetchSemanticsNodes().isNotEmpty() }
        // The path may appear in more than one node, so the first match is clicked.
        rule.onAllNodesWithText(app!!.executablePath)[0].performClick()
        rule.waitForIdle()
        // One click makes the app's executable path the only entry in the stored list.
        assertEquals(listOf(app.executablePath), vm.preferences.proxyApps.flow.value)
    }
}
