/*
 * Fills the shared app-list state from the repository's installed apps each time load is called.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.runtime.MutableState
import llc.itdev.incy.platform.AppInfo
import llc.itdev.incy.platform.AppRepository

class InstalledAppsLoader(
    private val state: MutableState<List<AppInfo>>,
) {
    fun load() {
        state.value = AppRepository.installedApps.map {
            // Each copy keeps name and executablePath, and id is set to -1 for every entry.
            AppInfo(id = -1, name = it.name, executablePath = it.executablePath)
        }
    }
}
