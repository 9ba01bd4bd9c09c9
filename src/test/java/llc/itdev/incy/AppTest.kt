package llc.itdev.incy

import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.window.WindowScope
import androidx.compose.ui.window.WindowState
import java.nio.file.Files
import javax.swing.JFrame
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.presentation.theme.AppThemeMode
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

    private val windowScope = object : WindowScope { override val window = JFrame() }

    @Before
    fun start() {
        System.setProperty("user.home", Files.createTempDirectory("incy").toString())
        startKoin { modules(appModule) }
    }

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
        koin<SettingsViewModel>().setDarkThemeEnabled(false)
        rule.waitForIdle()
        val pixels = rule.onRoot().captureToImage().toPixelMap()
        assertEquals(AppColors.forTheme(AppThemeMode.LIGHT).titleBar, pixels[pixels.width / 2, 2])
    }
}
