package llc.itdev.incy

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import org.junit.Rule
import org.junit.Test

class AppTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun rootScreenStarts() {
        rule.setContent { App() }
        rule.onNodeWithText("INCY").assertIsDisplayed()
    }
}
