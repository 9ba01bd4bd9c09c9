/*
 * Renders one routing profile as a padded row: a selection circle, a weighted text column with the
 * name, optional description and badges, then an overflow menu button. The class is called as a
 * composable through its ColumnScope invoke operator, so all inputs are fixed when it is built and
 * read during composition. Menu visibility lives in the caller-owned `expanded` state: the button
 * sets it true, the DropdownMenu shows while it is true and clears it on dismiss. The same state
 * object and the four callbacks go on to RoutingMenuContent.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.domain.model.RoutingProfile

/**
 * Content of a routing profile card: selection indicator, name and description,
 * badges, and an overflow menu with the profile actions.
 */
class RoutingProfileCardContent(
    private val selected: Boolean,
    private val colors: AppColors,
    private val profile: RoutingProfile,
    private val strings: AppStrings,
    private val expanded: MutableState<Boolean>,
    private val onEdit: () -> Unit,
    private val onCopy: () -> Unit,
    private val onSetDefault: () -> Unit,
    private val onDelete: () -> Unit,
) {
    /**
     * Writing the shared state triggers recomposition of every composable that reads
     * `expanded.value`, which here is the DropdownMenu.
     */
    private fun openMenu(state: MutableState<Boolean>) {
        state.value = true
    }

    private fun closeMenu(state: MutableState<Boolean>) {
        state.value = false
    }

    /**
     * The ColumnScope receiver means this can only be called inside a Column's content lambda. The
     * body does not use that receiver.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 24dp circle uses the primary color when selected and the border color otherwise.
            // The check mark is drawn only for the selected card.
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .background(
                        color = if (selected) colors.primary() else colors.border(),
                        shape = CircleShape,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                if (selected) {
                    Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = colors.textPrimary(),
                    )
                }
            }
            Spacer(modifier = Modifier.width(16.dp))
            // Weight 1f gives this column all the width left after the circle, the 16dp spacer and
            // the menu button. That keeps the button at the row's end even when the text is long.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // A single line limits the card's height however long the name is.
                Text(
                    text = profile.name,
                    color = colors.textPrimary(),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                )
                // An empty description adds no line and no 2dp gap, so the badge row sits 8dp
                // below the name.
                if (profile.description.isNotEmpty()) {
                    Text(
                        text = profile.description,
                        modifier = Modifier.padding(top = 2.dp),
                        color = colors.textSecondary(),
                        fontSize = 13.sp,
                        maxLines = 1,
                    )
                }
                Row(
                    modifier = Modifier.padding(top = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    ProfileTypeBadge(profile.type)
                    // The default badge is a rounded chip whose background is the secondary text
                    // color at 15% alpha, with text in the same color at full opacity.
                    if (profile.isDefault) {
                        Box(
                            modifier = Modifier
                                .background(colors.textSecondary().copy(alpha = 0.15f), RoundedCornerShape(4.dp))
                                .padding(horizontal = 6.dp, vertical = 2.dp),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            Text(
                                text = strings.defaultLabel(),
                                color = colors.textSecondary(),
                                fontSize = 10.sp,
                            )
                        }
                    }
                    // The sync icon appears only while `isSyncing` is true and is placed after the
                    // type badge and any default badge, 6dp apart.
                    if (profile.isSyncing) {
                        Icon(
                            imageVector = Icons.Default.Sync,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = colors.primary(),
                        )
                    }
                }
            }
            // Wrapping the button and the menu in one Box anchors the popup to the button's
            // position.
            Box(contentAlignment = Alignment.TopStart) {
                IconButton(onClick = { openMenu(expanded) }) {
                    RoutingProfileMoreIcon(colors = colors)
                }
                // Dismissal, such as a tap outside or back, goes through closeMenu. The menu then
                // stays hidden until the button is pressed again.
                DropdownMenu(
                    expanded = expanded.value,
                    onDismissRequest = { closeMenu(expanded) },
                ) {
                    // A new RoutingMenuContent is built and invoked immediately on each
                    // recomposition of the open menu. It gets the same `expanded` state the button
                    // and dismiss handler change.
                    RoutingMenuContent(
                        onEdit = onEdit,
                        onCopy = onCopy,
                        onSetDefault = onSetDefault,
                        onDelete = onDelete,
                        labels = strings,
                        expanded = expanded,
                        colors = colors,
                    )()
                }
            }
        }
    }
}
