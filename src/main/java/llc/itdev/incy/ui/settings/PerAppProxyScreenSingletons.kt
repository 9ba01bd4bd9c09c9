/*
 * Holds one composable lambda, created once with the object, that a lazy list can pass as an item
 * body to add fixed vertical spacing.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object PerAppProxyScreenSingletons {

    /**
     * Lazy list item holding a 20 dp spacer.
     */
    val content: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(20.dp))
    }
}
