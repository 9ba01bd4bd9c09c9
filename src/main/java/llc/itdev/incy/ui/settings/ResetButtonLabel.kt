/*
 * Shows the localized reset label as text in the given color; being a RowScope extension, Content
 * needs a RowScope receiver at the call site.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import llc.itdev.incy.presentation.localization.AppStrings

internal class ResetButtonLabel(
    private val strings: AppStrings,
    private val color: Color
) {
    @Composable
    fun RowScope.Content() {
        Text(strings.resetLabel(), color = color)
    }
}
