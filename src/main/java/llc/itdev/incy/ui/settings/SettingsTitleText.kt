/*
 * Shows the settings title string as row content in medium weight; the RowScope receiver means
 * callers must be inside a Row.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import llc.itdev.incy.presentation.localization.AppStrings

@Composable
fun RowScope.SettingsTitleText(strings: AppStrings) {
    Text(
        text = strings.settingsTitle(),
        fontWeight = FontWeight.Medium
    )
}
