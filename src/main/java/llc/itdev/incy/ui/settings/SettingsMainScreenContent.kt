/*
 * Renders the main settings list inside the caller's Column: toggle rows, two chip rows that only
 * exist while their parent toggle is on, a collapsible language section, and two rows that pass
 * navigation back to the caller. It keeps no state of its own. Every shown value is read from the
 * State parameters, and every change is sent to a SettingsViewModel setter, so a row only changes
 * once the caller's State reflects the new value. The one exception is languageDialogOpen, which
 * this code flips directly to open or close the language section.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.viewmodel.SettingsViewModel
import llc.itdev.incy.data.local.PreferencesManager

/** Главный экран настроек: список переключателей и навигационных пунктов. */
@Composable
fun ColumnScope.MainScreenContent(
    strings: AppStrings,
    viewModel: SettingsViewModel,
    colors: AppColors,
    compactMode: Boolean,
    onNavigate: (SettingsAction) -> Unit,
    pingEnabled: State<Boolean>,
    selectedLanguage: State<Int>,
    statisticsEnabled: State<Boolean>,
    autoUpdateEnabled: State<Boolean>,
    darkThemeEnabled: State<Boolean>,
    batteryOptimization: State<Boolean>,
    selectedLanguageCode: State<String>,
    languageDialogOpen: MutableState<Boolean>,
    verboseLogging: State<Boolean>,
    selectedInterval: State<Int>
) {
    // The switch shows pingEnabled.value and forwards the new value to the view model without
    // changing anything itself, so the switch moves only after pingEnabled updates.
    SettingsToggleItem(
      label = strings.pingToggleTitle(),
      description = strings.pingToggleDescription(),
      checked = pingEnabled.value,
      onCheckedChange = { viewModel.setPingEnabled(it) }
    )

    // Reading pingEnabled.value here makes this block recompose when it changes; when it is false,
    // the count row is removed from composition rather than hidden.
    if (pingEnabled.value) {
      Row(
        modifier = Modifier
          .fillMaxWidth()
          .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top
      ) {
        // Each entry is destructured into a value and a display label; tapping a chip sends that
        // value to setPingCount, and the chip styling matches the interval chips further down.
        PreferencesManager.AVAILABLE_PING_COUNTS.forEach { (value, displayName) ->
          val selected = selectedLanguage.value == value
          Text(
            text = displayName,
            modifier = Modifier
              .clip(RoundedCornerShape(6.dp))
              .background(
                if (selected) colors.primary().copy(alpha = 0.15f) else Color.Transparent
              )
              .clickable { viewModel.setPingCount(value) }
              .padding(horizontal = 8.dp, vertical = 4.dp),
            color = if (selected) colors.primary() else colors.textSecondary(),
            fontSize = 12.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal
          )
        }
      }
    }

    SettingsToggleItem(
      label = strings.statisticsToggleTitle(),
      description = strings.statisticsToggleDescription(),
      checked = statisticsEnabled.value,
      onCheckedChange = { viewModel.setStatisticsEnabled(it) }
    )

    SettingsToggleItem(
      label = strings.autoUpdateTitle(),
      description = strings.autoUpdateDescription(),
      checked = autoUpdateEnabled.value,
      onCheckedChange = { viewModel.setAutoUpdateEnabled(it) }
    )

    // Like the other toggles, this only forwards the change; any theme switch happens wherever
    // darkThemeEnabled is consumed.
    SettingsToggleItem(
      label = strings.darkThemeTitle(),
      description = strings.darkThemeDescription(),
      checked = darkThemeEnabled.value,
      onCheckedChange = { viewModel.setDarkThemeEnabled(it) }
    )

    // Dividers use the theme divider color at half alpha, and the same style repeats between every
    // group below.
    HorizontalDivider(
      modifier = Modifier.padding(vertical = 4.dp),
      color = colors.divider().copy(alpha = 0.5f)
    )

    // В компактном режиме пункт всегда включён и недоступен для изменения
    SettingsToggleItem(
      label = strings.batteryOptimizationTitle(),
      description = if (compactMode) strings.batteryOptimizationForcedDescription() else strings.batteryOptimizationDescription(),
      checked = if (compactMode) true else batteryOptimization.value,
      enabled = !compactMode,
      onCheckedChange = { viewModel.setBatteryOptimization(it) }
    )

    HorizontalDivider(
      modifier = Modifier.padding(vertical = 4.dp),
      color = colors.divider().copy(alpha = 0.5f)
    )

    // Секция языка — раскрывающийся пункт; если код не найден в списке, показывается сам код
    val languages = PreferencesManager.getAvailableLanguages()
    // Looks up the first pair whose code equals the selected code and shows its name. For example,
    // if an entry pairs "de" with "Deutsch", the header shows "Deutsch"; with duplicate codes, the
    // earliest entry wins.
    val currentLanguageName = languages.firstOrNull { it.first == selectedLanguageCode.value }?.second
      ?: selectedLanguageCode.value

    // Expansion is toggled by inverting languageDialogOpen directly, with no view model call, so
    // it lasts only as long as the caller keeps that MutableState.
    ExpandableItem(
      title = strings.languageTitle(),
      currentValue = currentLanguageName,
      isExpanded = languageDialogOpen.value,
      onToggle = { languageDialogOpen.value = !languageDialogOpen.value }
    ) {
      // The picker gets the same selectedLanguageCode State as the header label above, so both
      // read one code and the label follows any selection the view model stores.
      OptionSelectorRow(colors, viewModel, selectedLanguageCode)
    }

    HorizontalDivider(
      modifier = Modifier.padding(vertical = 4.dp),
      color = colors.divider().copy(alpha = 0.5f)
    )

    // Секция логирования
    SettingsToggleItem(
      label = strings.verboseLoggingTitle(),
      description = strings.verboseLoggingDescription(),
      checked = verboseLogging.value,
      onCheckedChange = { viewModel.setVerboseLogging(it) }
    )

    // Селектор интервала — только если логирование включено
    if (verboseLogging.value) {
      // This row exists only while verboseLogging is true, so turning logging off removes the
      // interval chips but leaves selectedInterval unchanged.
      Row(
        modifier = Modifier
          .fillMaxWidth()
          .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top
      ) {
        // The choices are fixed at 1, 3, 5 and 7 minutes, and a chip is highlighted when
        // selectedInterval equals its number. A stored value outside this list, such as 2, leaves
        // every chip unhighlighted until one is tapped.
        listOf(1, 3, 5, 7).forEach { minutes ->
          val selected = selectedInterval.value == minutes
          Text(
            text = minutes.toString(),
            modifier = Modifier
              .clip(RoundedCornerShape(6.dp))
              .background(
                if (selected) colors.primary().copy(alpha = 0.15f) else Color.Transparent
              )
              .clickable { viewModel.setSelectedInterval(minutes) }
              .padding(horizontal = 10.dp, vertical = 4.dp),
            color = if (selected) colors.primary() else colors.textSecondary(),
            fontSize = 12.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal
          )
        }
        // The unit label follows the chips and is centered on its own, while the chips stay
        // top-aligned as the row specifies.
        Text(
          text = strings.intervalUnit(),
          modifier = Modifier.align(Alignment.CenterVertically),
          color = colors.textSecondary(),
          fontSize = 11.sp
        )
      }
    }

    // Below this point the rows change no settings; each sends a SettingsAction (PING or
    // STATISTICS) to onNavigate and leaves the screen switch to the caller.
    HorizontalDivider(
      modifier = Modifier.padding(vertical = 4.dp),
      color = colors.divider().copy(alpha = 0.5f)
    )

    // Навигация в секцию пинга
    SettingsNavigationItem(
      title = strings.pingScreenTitle(),
      description = strings.pingScreenDescription(),
      onClick = { onNavigate(SettingsAction.PING) },
      icon = Icons.Default.Speed,
      iconTint = colors.secondary()
    )

    // Separates the two navigation rows, which use different icon tints (secondary for ping,
    // primary for statistics).
    HorizontalDivider(
      modifier = Modifier.padding(vertical = 4.dp),
      color = colors.divider().copy(alpha = 0.5f)
    )

    // Навигация в секцию статистики
    SettingsNavigationItem(
      title = strings.statisticsScreenTitle(),
      description = strings.statisticsScreenDescription(),
      onClick = { onNavigate(SettingsAction.STATISTICS) },
      icon = Icons.Default.BarChart,
      iconTint = colors.primary()
    )
}
