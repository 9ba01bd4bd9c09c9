package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.localization.AppStrings

internal class StartLabelContent(private val strings: AppStrings) :
    @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Row slot content. The label is read from strings on every call, so it follows the
        // current strings.
        Text(text = strings.startLabel())
    }
}
