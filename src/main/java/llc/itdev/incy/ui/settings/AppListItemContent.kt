/*
 * Draws one row of an app list. It casts the indexed item to AppInfo and checks whether its
 * executablePath is among the paths from getAppPathList. It then passes that flag, a pid-positive
 * flag and a remembered ToggleAppSelection action to ProcessRow.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.viewmodel.SettingsViewModel
import llc.itdev.incy.platform.AppInfo

class AppListItemContent(
    private val items: List<Any?>,
    private val colors: AppColors,
    private val selectedState: State<List<String>>,
    private val settings: SettingsViewModel,
) {
    @Composable
operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws ClassCastException if the item at index is not an AppInfo.
        val app = items[index] as AppInfo
        val contains = getAppPathList(selectedState).contains(app.executablePath)
        val pidPositive = app.pid > 0
        val toggle = remember(contains, selectedState, app, settings) { ToggleAppSelection(contains, app, settings, selectedState) }
        ProcessRow(app, contains, pidPositive, colors, toggle)
    }
}
