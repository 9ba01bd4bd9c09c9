/*
 * Draws one routing profile as a rounded card whose border shows whether it is selected;
 * everything inside goes to RoutingProfileCardContent along with the menu-open state and the
 * action callbacks.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import llc.itdev.incy.domain.model.RoutingProfile
import llc.itdev.incy.presentation.localization.LocalAppStrings
import llc.itdev.incy.presentation.theme.LocalAppColors

/** A routing profile card: a tap selects the profile; its menu edits, copies, selects by id or deletes it. */
@Composable
fun renderRoutingProfileCard(
    profile: RoutingProfile,
    isSelected: Boolean,
    onSelectId: () -> Unit,
    onSelect: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onCopy: () -> Unit,
) {
    val colors = LocalAppColors.current
    val strings = LocalAppStrings.current
    // The menu's open flag lives here, outside the content object, so it survives recompositions
    // of the card; it starts closed.
    val menuOpen = remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(16.dp)
    // clip comes before background and clickable, so both the fill and the tap ripple follow the
    // 16 dp corners; a selected card gets a 1 dp primary border instead of the usual border
    // colour.
    Column(
        Modifier.fillMaxWidth().clip(shape).background(colors.surface)
            .border(1.dp, if (isSelected) colors.primary else colors.border, shape)
            .clickable(onClick = onSelect)
    ) {
        RoutingProfileCardContent(isSelected, colors, profile, strings, menuOpen, onEdit, onCopy, onSelectId, onDelete).run { invoke() }
    }
}
