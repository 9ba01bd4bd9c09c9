/*
 * Supplies the appearance group of the reset settings dialog. Each ResetRow gets a localized
 * label, an icon, the accent color and a click lambda that hands one SettingsSection constant to
 * selectPage on the section state shared with the caller.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Brush
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.QueryStats
import androidx.compose.material.icons.filled.Tune
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

internal class AppearanceResetItems(
    private val strings: AppStrings,
    private val colors: AppColors,
    private val section: MutableState<SettingsSection>
) {
    /**
     * Content is a ColumnScope extension, so it needs a ColumnScope receiver at the call site,
     * which the dialog supplies through with inside a card.
     */
    @Composable
    fun ColumnScope.Content() {
        ResetRow(strings.themeLabel(), Icons.Default.Palette, colors.accent()) { section.selectPage(SettingsSection.THEME) }
        ResetRow(strings.providerThemesLabel(), Icons.Default.Brush, colors.accent()) { section.selectPage(SettingsSection.PROVIDER_THEMES) }
        ResetRow(strings.userSettingsLabel(), Icons.Default.Tune, colors.accent()) { section.selectPage(SettingsSection.USER_SETTINGS) }
        ResetRow(strings.trafficStatsLabel(), Icons.Default.QueryStats, colors.accent()) { section.selectPage(SettingsSection.TRAFFIC_STATS) }
    }
}
