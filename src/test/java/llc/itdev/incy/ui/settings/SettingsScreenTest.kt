/*
 * Checks the main settings screen and the language page in a Compose test host: the sections
 * render, the logs row reports its action through the screen's callback, the theme card changes
 * the view model's theme mode, and the language list shows its first entries. As in the other
 * settings tests, user.home moves to a temporary directory before the view model is built, and
 * tearDown restores it. Colors come from AppColors.forTheme with the dark mode instead of the
 * fixed dark palette.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import java.io.File
import java.nio.file.Files
import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.localization.LocalAppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.presentation.theme.AppThemeMode
import llc.itdev.incy.presentation.theme.LocalAppColors
import llc.itdev.incy.viewmodel.SettingsViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test

class SettingsScreenTest {
    @get:Rule
    val rule = createComposeRule()
    private var oldHome: String? = null
    private lateinit var home: File
    private lateinit var viewModel: SettingsViewModel

    @Before
    fun setUp() {
        oldHome = System.getProperty("user.home")
        home = Files.createTempDirectory("incy-home").toFile()
        System.setProperty("user.home", home.absolutePath)
        viewModel = SettingsViewModel(PreferencesManager())
    }

    @After
    fun tearDown() {
        System.setProperty("user.home", oldHome!!)
    }

    private fun show(page: @Composable () -> Unit) = rule.setContent {
        CompositionLocalProvider(
            LocalAppColors provides AppColors.forTheme(AppThemeMode.DARK),
            LocalAppStrings provides AppStrings(),
            content = page
        )
    }

    @Test
    fun settingsShowsSectionsAndLogsRowOpensLogs() {
        // Collects everything the screen hands to its callback, so the test can see exactly which
        // action a row fires.
        val opened = mutableListOf<Any>()
        show { SettingsScreen(viewModel) { opened += it } }
        rule.onNodeWithText("Appearance").assertIsDisplayed()
        // The list carries the "settings" tag; lower sections start off screen and must be
        // scrolled to.
        val list = rule.onNodeWithTag("settings")
        list.performScrollToNode(hasText("Info"))
        // After the scroll to "Info", the Backup row must be on screen too, not only present in
        // the tree.
        rule.onNodeWithText("Backup").assertIsDisplayed()
        list.performScrollToNode(hasText("Tunnel logs"))
        rule.onNodeWithText("Tunnel logs").performClick()
        // One click gives exactly one action, TUNNEL_LOGS, and nothing else.
        assertEquals(listOf<Any>(SettingsAction.TUNNEL_LOGS), opened)
    }

    @Test
    fun lightThemeCardSwitchesThemeMode() {
        show { SettingsScreen(viewModel) {} }
        // The Theme row opens the choice where Light is then picked.
        rule.onNodeWithText("Theme").performClick()
        rule.onNodeWithText("Light").performClick()
        rule.waitForIdle()
        // The result is read from the view model's themeMode state, not from the settings file.
        assertEquals(AppThemeMode.LIGHT, viewModel.themeMode.value)
    }

    @Test
    fun languagePageListsSystemAndEnglish() {
        show { LanguagePage(viewModel) {} }
        rule.onNodeWithText("System").assertIsDisplayed()
        // Both entries must be on screen at once, with "System" listed beside English.
        rule.onNodeWithText("English").assertIsDisplayed()
    }
}
