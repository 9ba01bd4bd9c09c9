/*
 * Drives single settings pieces in a Compose test host and checks that each choice is stored, by
 * reading it back through a new PreferencesManager. Each test moves user.home to its own temporary
 * directory before the view model is built, so this PreferencesManager and every later one share
 * that directory; tearDown puts the old home back. The show helper gives the pages the dark
 * palette and the default strings through composition locals, and the English texts the tests look
 * up come from those strings.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import java.nio.file.Files
import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.localization.LocalAppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.presentation.theme.LocalAppColors
import llc.itdev.incy.viewmodel.SettingsViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test

/** Settings jobs through the pieces the pages host: template, language, icon, section reset, per-app paste. */
class SettingsJobsTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Saved before the override so tearDown can restore the real home for later test classes in
     * the same JVM.
     */
    private var oldHome: String? = null
    private lateinit var vm: SettingsViewModel

    @Before
    fun setUp() {
        oldHome = System.getProperty("user.home")
        System.setProperty("user.home", Files.createTempDirectory("incy-jobs").toFile().absolutePath)
        // Built only after user.home points at the temporary directory, so its settings are read
        // from and written to that directory alone.
        vm = SettingsViewModel(PreferencesManager())
    }

    @After
    fun tearDown() {
        System.setProperty("user.home", oldHome!!)
    }

    private fun show(page: @Composable () -> Unit) = rule.setContent {
        CompositionLocalProvider(LocalAppColors provides AppColors.Dark, LocalAppStrings provides AppStrings(), content = page)
    }

    @Test
    fun compactTemplateForcesBatteryOptimization() {
        // The empty lambda ignores the actions that rows pass out.
        show { SettingsScreen(vm) {} }
        rule.onNodeWithText("Compact").performClick()
        // waitForIdle lets the click's write finish before a new PreferencesManager reads the
        // stored value.
        rule.waitForIdle()
        // A new instance is used so the check reads what was stored, not only the view model's
        // in-memory state.
        assertEquals("compact", PreferencesManager().template.flow.value)
        // performScrollToNode fails when no node has the text, so this proves compact mode shows
        // battery optimization as always on.
        rule.onNodeWithTag("settings").performScrollToNode(hasText("Always on in compact mode"))
    }

    @Test
    fun languageAndIconPicksAreStored() {
        // Changing this state swaps the page inside one composition, because setContent can run
        // only once per test.
        val page = mutableStateOf(0)
        show { if (page.value == 0) LanguagePage(vm) {} else AppIconPage(vm) {} }
        rule.onNodeWithText("English").performClick()
        // The language click is made first; the icon page replaces the language page only after
        // it.
        page.value = 1
        rule.onNodeWithContentDescription("Green").performClick()
        rule.waitForIdle()
        val again = PreferencesManager()
        assertEquals("en", again.language.flow.value)
        assertEquals("green", again.appIcon.flow.value)
    }

    @Test
    fun networkResetRestoresItsDefaultsOnly() {
        // Three network values are moved off their defaults and the ping count outside that
        // section is changed too, so the test can see what the reset changes and what it keeps.
        vm.setMuxConcurrency(2)
        vm.setVpnDns("9.9.9.9")
        vm.updateSocksAuth(true)
        vm.setPingCount(5)
        val open = mutableStateOf(true)
        show { ResetSettingsDialog(vm, open) }
        // The dialog's own node holds every text too: the row or button is the last match.
        rule.onAllNodesWithText("Network").onLast().performClick()
        // After the section is picked, the last "Reset" match is the confirming button.
        rule.onAllNodesWithText("Reset").onLast().performClick()
        rule.waitForIdle()
        // The dialog closes itself by writing false into the state it was handed.
        assertFalse(open.value)
        val p = PreferencesManager()
        assertEquals(listOf<Any>(8, "1.1.1.1,8.8.8.8", false, ""), listOf(p.muxConcurrency, p.vpnDns, p.socksAuth, p.socksUsername).map { it.flow.value })
        // The ping count keeps the 5 set above, so the reset reached only the network section.
        assertEquals(5, p.pingCount.flow.value)
    }

    @Test
    fun pastedAppListIsStored() {
        // One path is stored first, so its padded copy in the clipboard must not be counted as
        // new.
        vm.setAppPaths(listOf("/opt/b c"))
        // The clipboard holds a new path, a comment line, an empty line and the stored path with a
        // leading space; only /usr/bin/a is new, which gives "Imported 1 app(s)".
        Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection("/usr/bin/a\n# note\n\n /opt/b c\n"), null)
        show { PerAppProxyPage(vm) {} }
        rule.onNodeWithText("Paste").performClick()
        rule.onNodeWithText("Imported 1 app(s)").assertExists()
        // The stored list keeps the earlier path first and appends the pasted one.
        assertEquals(listOf("/opt/b c", "/usr/bin/a"), PreferencesManager().proxyApps.flow.value)
    }
}
