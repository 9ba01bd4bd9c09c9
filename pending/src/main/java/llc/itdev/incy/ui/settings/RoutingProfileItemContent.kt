package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventStart

import llc.itdev.incy.domain.model.RoutingProfile
import llc.itdev.incy.viewmodel.ProfileController

class RoutingProfileItemContent(
    private val items: List<RoutingProfile>,
    private val controller: ProfileController,
    private val state: State<*>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var i1 = changed
        // Bits 1-2 describe scope; if unset, the composer is asked: 4 means changed, 2 means same.
        if ((changed and 6) == 0) {
            i1 = i1 or (if (composer.changed(scope)) 4 else 2)
        }
        // Bits 4-5 do the same for index: 32 changed, 16 same.
        if ((changed and 0x30) == 0) {
            i1 = i1 or (if (composer.changed(index)) 32 else 16)
        }
        // The body runs unless the masked bits equal 146, meaning scope and index are both
        // reported the same.
        if (composer.shouldExecute((i1 and 0x93) != 146, i1 and 1)) {
            if (isTraceInProgress()) traceEventStart(
                802480018,
                i1,
                -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
            )
            // An index outside items throws here.
            val profile = items[index]
            val i2 = 14 and i1
            // The fixed key lets this group match its slot across recompositions.
            composer.startReplaceGroup(1711329947)
            val stringState = getStringState(state)
            
            // Each row action is remembered and rebuilt only when the controller or the profile changes
            val selectIdChanged = composer.changedInstance(controller) or composer.changedInstance(profile)
            // Each remembered action takes the next slot, so the five must keep this order.
            val rememberedValue = composer.rememberedValue()
            // Empty means the slot holds no value yet, so a new action is built and stored.
            val onSelectId = if (!selectIdChanged && rememberedValue !== Composer.Companion.Empty) {
                rememberedValue as (() -> Unit)
            } else {
                ProfileIdSelectAction(controller, profile).also { composer.updateRememberedValue(it) }
            }
            val selectChanged = composer.changedInstance(controller) or composer.changedInstance(profile)
            val rememberedValue2 = composer.rememberedValue()
            val onSelect = if (!selectChanged && rememberedValue2 !== Composer.Companion.Empty) {
                rememberedValue2 as (() -> Unit)
            } else {
                ProfileSelectAction(controller, profile).also { composer.updateRememberedValue(it) }
            }
            val editChanged = composer.changedInstance(controller) or composer.changedInstance(profile)
            val rememberedValue3 = composer.rememberedValue()
            val onEdit = if (!editChanged && rememberedValue3 !== Composer.Companion.Empty) {
                rememberedValue3 as (() -> Unit)
            } else {
                ProfileIdEditAction(controller, profile).also { composer.updateRememberedValue(it) }
            }
            val deleteChanged = composer.changedInstance(controller) or composer.changedInstance(profile)
            val rememberedValue4 = composer.rememberedValue()
            val onDelete = if (!deleteChanged && rememberedValue4 !== Composer.Companion.Empty) {
                rememberedValue4 as (() -> Unit)
            } else {
                ProfileIdDeleteAction(controller, profile).also { composer.updateRememberedValue(it) }
            }
            val copyChanged = composer.changedInstance(controller) or composer.changedInstance(profile)
            val rememberedValue5 = composer.rememberedValue()
            val onCopy = if (!copyChanged && rememberedValue5 !== Composer.Companion.Empty) {
                rememberedValue5 as (() -> Unit)
            } else {
                CopyProfileAction(controller, profile).also { composer.updateRememberedValue(it) }
            }
            // The card is marked selected when its id equals the current string state.
            renderRoutingProfileCard(
                profile, profile.id == stringState, onSelectId, onSelect, onEdit, 
                onDelete, onCopy, composer, 14 and (i2 shr 3)
            )
            // This must pair with startReplaceGroup on every path through the body.
            composer.endReplaceGroup()
            if (isTraceInProgress()) { }
        } else composer.skipToGroupEnd()
    }
}
