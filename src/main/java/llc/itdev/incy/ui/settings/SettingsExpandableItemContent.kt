/*
 * Wraps caller content in a Column with 4 dp of top padding, aligned to the top and start. It is
 * invoked as an extension on AnimatedVisibilityScope, so it can only be called inside an
 * animated-visibility block.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SettingsExpandableItemContent(
    private val content: @Composable ColumnScope.() -> Unit,
) {
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        // The content lambda runs in this Column's ColumnScope, so its children stack from the top
        // with no spacing between them other than their own.
        Column(
            modifier = Modifier.padding(top = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            content = content,
        )
    }
}
