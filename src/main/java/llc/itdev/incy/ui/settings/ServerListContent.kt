/*
 * Supplies lazy-list item content that calls showPanel with values and callbacks built from the
 * captured server lists, busy flag and selected ids. The callbacks write to local MutableState
 * flags or call the view model's bulk-selection methods. Each time invoke runs, it builds these
 * lambdas again from the constructor values.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.viewmodel.ServersViewModel

internal class ServerListContent(
    private val configs: List<VLESSConfig>,
    private val enabled: Boolean,
    private val onDismiss: () -> Unit,
    private val controller: ServersViewModel,
    private val servers: List<VLESSConfig>,
    private val expanded: MutableState<Boolean>,
    private val showDialog: MutableState<Boolean>,
    private val isBusy: State<Boolean>,
    private val selectedIds: State<Set<String>>,
    private val menuOpen: MutableState<Boolean>,
    private val confirmOpen: MutableState<Boolean>
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The expand callback writes the !enabled value captured at construction, not the current
        // expanded value, so each tap stores the same result. The count comes from configs, while
        // select-all passes every id from servers.
        showPanel(configs.size, enabled, !enabled, { expanded.value = !enabled }, onDismiss, { openDialog(showDialog, true) }, isEnabled(isBusy), readStringSet(selectedIds).size, { controller.enterBulkSelection() }, { controller.toggleBulkSelectionAll(servers.map { it.id }) }, { updateFlag(menuOpen, true) }, { controller.exitBulkSelection() }, { toggleFlag(confirmOpen, true) })
    }
}
