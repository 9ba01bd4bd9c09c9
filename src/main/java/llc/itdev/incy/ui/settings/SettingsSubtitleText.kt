/*
 * Shows the settings subtitle string as row content in semibold weight, one step heavier than the
 * medium weight of the settings title.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import llc.itdev.incy.presentation.localization.AppStrings

@Composable
fun RowScope.SettingsSubtitleText(strings: AppStrings) {
    Text(
        text = strings.settingsSubtitle(),
        fontWeight = FontWeight.SemiBold
    )
}
