/*
 * Fills a dropdown menu with one item per log level. Tapping an item stores that level's code
 * through the view model, applies the level to the log filter, and then closes the menu through
 * the shared open flag. The selected level is drawn in the accent color and the others in
 * secondary text.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.service.LogFilter
import llc.itdev.incy.service.LogFilter.LogLevel
import llc.itdev.incy.viewmodel.SettingsViewModel

private class DropdownMenuLambda(
  private val viewModel: SettingsViewModel,
  private val selectedLevel: LogLevel,
  private val colors: AppColors,
  private val menuOpen: MutableState<Boolean>
) : (@Composable (ColumnScope) -> Unit) {

  @Composable
  override operator fun invoke(
    scope: ColumnScope
  ) {
    for (level in LogLevel.entries) {

      // Keying on the view model and the level's ordinal means each item's click handler is
      // rebuilt only when one of these changes.
      val onClick = remember(viewModel, level.ordinal) {
        {
          viewModel.setLogLevel(level.code())
          LogFilter.setLevel(level)
          dismissMenu(menuOpen = menuOpen, value = false)
        }
      }

      DropdownMenuItem(
        text = {
          Text(
            level.label(),
            color = if (level == selectedLevel) colors.accent() else colors.textSecondary()
          )
        },
        onClick = onClick
      )
    }
  }
}
