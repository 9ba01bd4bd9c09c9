/*
 * Shows the server search field as a list item, filled with the text readProxyName reads from
 * queryState, and passes every edit to ServersViewModel.setSearchQuery.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import llc.itdev.incy.viewmodel.ServersViewModel

/**
 * Each edit in the field goes straight to the view model as the search query; nothing here trims
 * or validates it.
 */
internal class SearchQueryItem(
    private val viewModel: ServersViewModel,
    private val queryState: State<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The field shows this value, not text of its own, so it changes only when queryState
        // changes.
        val query = readProxyName(queryState)

        ServerSearchField(query) {
            onQueryChanged(viewModel, it)
        }
    }

    private fun onQueryChanged(viewModel: ServersViewModel, it: String){
        viewModel.setSearchQuery(it)
    }
}
