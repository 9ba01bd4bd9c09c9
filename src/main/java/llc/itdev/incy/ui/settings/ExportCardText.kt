/*
 * Renders the localized export card description as 12 sp text with default colour and weight.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import llc.itdev.incy.presentation.localization.AppStrings

@Composable
internal fun ExportCardText(strings: AppStrings) {
    Text(
        text = strings.exportCardDescription(),
        fontSize = 12.sp
    )
}
