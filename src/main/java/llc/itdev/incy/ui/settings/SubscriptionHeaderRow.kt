/*
 * Builds the collapsible header for a subscription group as an object holding one frame's inputs,
 * called with the lazy item scope. Taps go through ServersViewModel.toggleExpanded with the
 * subscription's id, and the row only reflects the expanded flag and config list it was built
 * with, so a new row must be built with updated values for the arrow, corners and count to change.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.domain.model.Subscription
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.viewmodel.ServersViewModel

/**
 * Header row for one subscription, showing its name and config count; tapping it expands or
 * collapses the subscription's list.
 */
internal class SubscriptionHeaderRow(
    private val expanded: Boolean,
    private val configs: List<VLESSConfig>,
    private val colors: AppColors,
    private val actions: ServersViewModel,
    private val subscription: Subscription,
) {
    /**
     * Declared as operator invoke so an instance can be called like a function inside a lazy item
     * block.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Clip comes before background so the translucent fill follows the rounded shape. The 16dp
        // corner applies only when expanded with at least one config; otherwise 12dp.
        val modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp)
            .clip(RoundedCornerShape(if (expanded && configs.isNotEmpty()) 16.dp else 12.dp))
            .background(colors.surface.copy(alpha = 0.5f))
        // Remembered per viewmodel and subscription so recompositions reuse one click lambda.
        val onToggle: () -> Unit = remember(actions, subscription) { { actions.toggleExpanded(subscription.id) } }
        // clickable comes after the clip and before the inner padding, so the whole rounded area,
        // insets included, takes taps and the press ripple stays within the rounded shape.
        Row(
            modifier = modifier
                .clickable(onClick = onToggle)
                .padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Decorative icon with no description; the arrow direction alone shows the expanded
            // state.
            Icon(
                imageVector = if (expanded) Icons.Default.KeyboardArrowDown else Icons.Default.ChevronRight,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = colors.textSecondary,
            )
            // The 6dp gap keeps the arrow apart from the name; the arrow's fixed 16dp size keeps
            // names aligned across headers whichever arrow shows.
            Spacer(Modifier.width(6.dp))
            // One line at most; by default a longer name is clipped at the end instead of
            // wrapping.
            Text(
                text = subscription.name,
                color = colors.textPrimary,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
            // Takes all leftover width, pushing the count badge to the row's end.
            Spacer(Modifier.weight(1f))
            // RoundedCornerShape(50) is 50 percent, giving a pill badge; it shows 0 for an empty
            // list.
            Text(
                text = configs.size.toString(),
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(colors.accent.copy(alpha = 0.15f))
                    .padding(horizontal = 8.dp, vertical = 2.dp),
                color = colors.accent,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
