/*
 * Acts as a click callback that adds or removes one app's path in the selected list, then saves
 * the new list through the view model.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.runtime.State
import llc.itdev.incy.platform.AppInfo
import llc.itdev.incy.viewmodel.SettingsViewModel

class ToggleAppSelection(
    private val selected: Boolean,
    private val app: AppInfo,
    private val settings: SettingsViewModel,
    private val selectedPaths: State<List<String>>,
) : () -> Unit {
    override fun invoke() {
        // Works on a copy, so the saved list changes only through setSelectedAppPaths.
        val current = selectedPaths.value.toMutableList()
        // selected is fixed at construction, and remove drops only the first matching path.
        if (selected) {
            current.remove(app.executablePath)
        } else {
            current.add(app.executablePath)
        }
        settings.setSelectedAppPaths(current)
    }
}
