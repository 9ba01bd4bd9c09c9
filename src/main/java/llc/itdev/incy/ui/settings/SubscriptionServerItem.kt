/*
 * Draws one server row of a subscription's list as a composable object taking the lazy item scope
 * and an index. It picks the config at that index, wraps it in SubscriptionServerRowContainer with
 * a last-row flag, and hands everything else to ServerListItemContent, whose result it calls at
 * once.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import llc.itdev.incy.domain.model.Subscription
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.viewmodel.ServersViewModel
import llc.itdev.incy.viewmodel.VpnViewModel

/**
 * Renders the server at a given index in items, passing all shared state through unchanged.
 */
class SubscriptionServerItem(
    private val items: List<VLESSConfig>,
    private val allItems: List<VLESSConfig>,
    private val tags: Map<String, Subscription>,
    private val selectedId: String,
    private val repository: VpnViewModel,
    private val actions: ServersViewModel,
    private val textSource: AppStrings,
    private val expanded: Boolean,
    private val filter: String,
    private val selectedState: State<VLESSConfig?>,
    private val hoverState: State<Set<String>>,
    private val loadingState: State<Set<String>>,
    private val errorState: MutableState<String>,
    private val menuState: MutableState<String>,
    private val dialogState: MutableState<VLESSConfig?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // An index outside items throws here; the lazy-list scope is not used.
        val server = items[index]
        // isLast compares against allItems, not items: if items is shorter, a row is marked last
        // only when its index equals allItems' final index.
        SubscriptionServerRowContainer(isLast = index == allItems.lastIndex) {
            // The states are passed as the same objects, so writes to errorState, menuState or
            // dialogState inside the row reach every other reader of them.
            ServerListItemContent(tags, server, selectedId, repository, actions, textSource, expanded, filter,
                selectedState, hoverState, loadingState, errorState, menuState, dialogState)()
        }
    }
}
