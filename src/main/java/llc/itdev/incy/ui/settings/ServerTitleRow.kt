package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import llc.itdev.incy.presentation.localization.AppStrings

// Row content of the manual servers settings dialog: the title in semi-bold.
internal class ServerTitleRow(private val strings: AppStrings) {
    /**
     * Declared as a RowScope extension, so it can only be invoked inside a Row's content lambda.
     */
    @Composable
    operator fun RowScope.invoke() {
        Text(text = strings.manualServersTitle(), fontWeight = FontWeight.SemiBold)
    }
}
