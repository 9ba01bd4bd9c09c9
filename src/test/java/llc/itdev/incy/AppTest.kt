package llc.itdev.incy

import javax.swing.JFrame
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.window.WindowScope
import androidx.compose.ui.window.WindowState
import llc.itdev.incy.presentation.ui.components.ToastManager
import org.junit.Rule
import org.junit.Test

class AppTest {
    @get:Rule
    val rule = createComposeRule()

    private val windowScope = object : WindowScope { override val window = JFrame() }

    @Test
    fun rootScreenShowsTitleBar() {
        rule.setContent { windowScope.Root(WindowState(), {}) }
        rule.onNodeWithText("INCY").assertIsDisplayed()
        rule.onNodeWithText("v3.3.9").assertIsDisplayed()
    }

    @Test
    fun postedToastShowsInRootScreen() {
        rule.setContent { windowScope.Root(WindowState(), {}) }
        ToastManager.showError("Connection failed")
        rule.onNodeWithText("Connection failed").assertIsDisplayed()
    }
}
