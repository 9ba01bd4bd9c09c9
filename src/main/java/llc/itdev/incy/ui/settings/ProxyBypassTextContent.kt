/*
 * Shows the proxy bypass button's label in the theme's primary color. As a RowScope extension,
 * Content can only be called inside a Row, such as a button's content.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

class ProxyBypassTextContent(
    private val strings: AppStrings,
    private val colors: AppColors
) {
    @Composable
    fun RowScope.Content() {
        Text(
            text = strings.proxyBypassButtonText(),
            color = colors.primary()
        )
    }
}
