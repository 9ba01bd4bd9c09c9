/*
 * Provides the close button's content: the close label in secondary text colour. It extends
 * RowScope because TextButton lays its content out in a row.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

@Composable
internal fun RowScope.QrCloseButtonLabel(t: AppStrings, c: AppColors) {
    Text(t.closeLabel(), color = c.textSecondary)
}
