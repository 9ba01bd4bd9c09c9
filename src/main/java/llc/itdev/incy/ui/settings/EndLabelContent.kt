/*
 * Row slot content that shows the end label, read from the AppStrings held in viewModel each time
 * it composes.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.localization.AppStrings

internal class EndLabelContent(private val viewModel: AppStrings) :
    @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(text = viewModel.endLabel())
    }
}
