/*
 * UI tests of the desktop app's root window using the Compose test rule. Each test starts Koin on
 * a fresh home folder, shows Root, and checks displayed text, a posted toast or sampled pixel
 * colours. The provider test stores a subscription, clicks through Settings and Theme, and checks
 * both the drawn background and the stored preference.
 */
package llc.itdev.incy

import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.window.WindowScope
import androidx.compose.ui.window.WindowState
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.data.subscription.SubscriptionRepository
import llc.itdev.incy.domain.model.Subscription
import llc.itdev.incy.domain.model.SubscriptionConfig
import javax.swing.JFrame
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.presentation.theme.AppThemeMode
import llc.itdev.incy.presentation.theme.parseHexColor
import llc.itdev.incy.presentation.ui.components.ToastManager
import llc.itdev.incy.viewmodel.SettingsViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

class AppTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Root is called on a WindowScope, so the tests give it a JFrame that is never shown.
     */
    private val windowScope = object : WindowScope { override val window = JFrame() }

    @Before
    fun start() {
        // user.home points to a new temporary folder before Koin starts, so the app's stored
        // settings and data start empty in each test.
        System.setProperty("user.home", Files.createTempDirectory("incy").toString())
        startKoin { modules(appModule) }
    }

    /**
     * Koin's context is global; stopping it after each test lets the next test's startKoin run.
     */
    @After
    fun stop() = stopKoin()

    private fun showRoot() = rule.setContent { windowScope.Root(WindowState(), {}) }

    @Test
    fun rootScreenShowsTitleBar() {
        showRoot()
        rule.onAllNodesWithText("INCY").onFirst().assertIsDisplayed()
        rule.onAllNodesWithText("v3.3.9").onFirst().assertIsDisplayed()
    }

    @Test
    fun postedToastShowsInRootScreen() {
        showRoot()
        ToastManager.showError("Connection failed")
        rule.onNodeWithText("Connection failed").assertIsDisplayed()
    }

    @Test
    fun themeSettingSwitchesThePalette() {
        showRoot()
        // waitForIdle below lets the screen recompose with the new palette before the capture.
        koin<SettingsViewModel>().setDarkThemeEnabled(false)
        rule.waitForIdle()
        val pixels = rule.onRoot().captureToImage().toPixelMap()
        // Samples pixel row 2 at the horizontal middle, inside the title bar.
        assertEquals(AppColors.forTheme(AppThemeMode.LIGHT).titleBar, pixels[pixels.width / 2, 2])
    }

    @Test
    fun providerThemeCardRedrawsTheWindowUntilAnAppThemeIsPicked() {
        // Only the third value is checked below, as the window background; the fourth is not a
        // valid colour, and the background still follows the third.
        val theme = SubscriptionConfig.ProviderTheme(true, "#1E88E5", "#0D1117", "not a colour")
        val sub = Subscription("p1", "host.example", "http://host.example/sub", displayName = "Provider X",
            config = SubscriptionConfig(providerTheme = theme))
        runBlocking { koin<SubscriptionRepository>().save(sub) }
        showRoot()
        // Samples the left edge at mid-height, where the window background shows.
        fun background() = rule.onRoot().captureToImage().toPixelMap().let { it[2, it.height / 2] }
        rule.onNodeWithText("Settings").performClick()
        rule.onNodeWithText("Theme").performClick()
        rule.onNodeWithText("Provider X").performClick()
        rule.waitForIdle()
        assertEquals(parseHexColor("#0D1117"), background())
        // Kept in SubscriptionSync's form, which the next start reads.
        assertEquals("provider:p1", PreferencesManager().currentProvider.value)
        rule.onNodeWithText("Light").performClick()
        rule.waitForIdle()
        assertEquals(AppColors.Light.background, background())
        // Picking an app theme empties the stored provider.
        assertEquals("", PreferencesManager().currentProvider.value)
    }
}
