/*
 * Renders one row of a lazy list of routing profiles: the index picks the profile, five callbacks
 * bound to it are built, and a profile card is drawn with them. The card's boolean flag is true
 * only when the profile id equals the value derived from the shared state.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import llc.itdev.incy.domain.model.RoutingProfile
import llc.itdev.incy.viewmodel.ProfileController

class RoutingProfileItemContent(
    private val items: List<RoutingProfile>,
    private val controller: ProfileController,
    private val state: State<*>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws, so the row count must match this list.
        val profile = items[index]
        val stringState = getStringState(state)

        // Each row action is remembered and rebuilt only when the controller or the profile changes
        val onSelectId = remember(controller, profile) { ProfileIdSelectAction(controller, profile) }
        val onSelect = remember(controller, profile) { ProfileSelectAction(controller, profile) }
        val onEdit = remember(controller, profile) { ProfileIdEditAction(controller, profile) }
        val onDelete = remember(controller, profile) { ProfileIdDeleteAction(controller, profile) }
        val onCopy = remember(controller, profile) { CopyProfileAction(controller, profile) }
        renderRoutingProfileCard(
            profile, profile.id == stringState, onSelectId, onSelect, onEdit,
            onDelete, onCopy
        )
    }
}
