/*
 * Tests the routing source editor item built by LazyEditorItem over two MutableStates the test
 * owns. Clicks in the UI are read back directly from url and interval instead of from the screen.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import llc.itdev.incy.domain.model.RoutingProfile
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.presentation.theme.AppThemeMode
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class RoutingEditorItemTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun sourceUrlClearButtonEmptiesTheUrl() {
        val url = mutableStateOf("https://example.com/routing.json")
        val interval = mutableStateOf(86400L)
        // The item writes into these two states, so the assertions read them rather than searching
        // for nodes.
        val item = LazyEditorItem(AppColors.forTheme(AppThemeMode.DARK), RoutingProfile(), url, interval, AppStrings())
        rule.setContent { LazyColumn { item { item(this) } } }
        // Picking "3 days" moves the interval from 86400 to 3 × 86400 = 259200 seconds.
        rule.onNodeWithText("3 days").performClick()
        // Clear empties only the URL; the interval chosen just before must survive it.
        rule.onNodeWithText("Clear").performClick()
        rule.waitForIdle()
        assertEquals("", url.value)
        assertEquals(259200L, interval.value)
    }
}
