/*
 * Draws the heading of the servers list: a title and counts on the left, and a row of square
 * buttons on the right. Each button passes its tap to a small private helper, which either calls
 * ServersViewModel or sets the shared reorderMode state. The composable reads the passed State
 * values and holds no state of its own. The collapse button appears only when there are
 * subscriptions, and the reorder button only when there are two or more.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.domain.model.Subscription
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.viewmodel.ServersViewModel

private fun onSubscriptionToggle(
    allCollapsed: Boolean,
    actions: ServersViewModel,
    subscriptionIds: Set<String>
) {
    // When some but not all subscriptions are collapsed, this hides every one. Only a fully
    // collapsed set is expanded again, by clearing the hidden ids.
    if (allCollapsed) actions.clearHiddenIds() else actions.saveHiddenIds(subscriptionIds)
}

/**
 * This is reached only from the speed button, which stops taking taps while testingLatency is
 * true.
 */
private fun onRefresh(actions: ServersViewModel) {
    actions.refreshAllSubscriptions()
}

/**
 * This only ever turns reorder mode on. Nothing here sets it back to false.
 */
private fun showReorder(reorderMode: MutableState<Boolean>) {
    reorderMode.value = true
}

/**
 * reorderMode is the only parameter written here. The others are read through .value, so a change
 * in any of them recomposes this row.
 */
@Composable
internal fun ServersHeaderRow(
    servers: State<List<VLESSConfig>>,
    subscriptions: State<List<Subscription>>,
    collapsedNames: State<Set<String>>,
    testingLatency: State<Boolean>,
    reorderMode: MutableState<Boolean>,
    colors: AppColors,
    strings: AppStrings,
    actions: ServersViewModel,
    onAdd: () -> Unit
) {
    Row(
        Modifier.fillMaxWidth(),
        Arrangement.SpaceBetween,
        Alignment.CenterVertically
    ) {
        Column {
            Text(strings.m(), color = colors.textPrimary(), fontSize = 22.sp, fontWeight = FontWeight.Bold)
            // The subtitle is given the server count first and the subscription count second.
            Text(strings.a(servers.value.size, subscriptions.value.size), color = colors.textSecondary(), fontSize = 12.sp)
        }
        Row(
            Modifier,
            Arrangement.spacedBy(6.dp),
            Alignment.Top
        ) {
            // With no subscriptions, the collapse button is left out and the remaining buttons
            // close up in the spaced row.
            if (subscriptions.value.isNotEmpty()) {
                // The ids are collected into a set, so duplicate ids count once. They are then
                // matched against collapsedNames by value.
                val subscriptionIds = subscriptions.value.map { it.id }.toSet()
                // True only when every subscription is currently collapsed
                val allCollapsed = subscriptionIds.isNotEmpty() && subscriptionIds.all { it in collapsedNames.value }
                // Example: with ids {a, b} and collapsed {a}, allCollapsed is false, so a tap
                // saves {a, b}. With collapsed {a, b}, a tap clears the hidden ids instead.
                Box(
                    Modifier
                        .size(36.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(colors.surface().copy(0.6f))
                        .clickable {
                            // The click uses allCollapsed and subscriptionIds as captured at the
                            // last recomposition, not as they are read at tap time.
                            onSubscriptionToggle(
                                allCollapsed,
                                actions,
                                subscriptionIds
                            )
                        },
                    Alignment.Center
                ) {
                    // The arrow shows what a tap will do: down expands a fully collapsed list, and
                    // up collapses the rest.
                    Icon(if (allCollapsed) Icons.Default.KeyboardArrowDown else Icons.Default.KeyboardArrowUp, null, Modifier.size(18.dp), tint = colors.textSecondary())
                }
            }
            // While testingLatency is true, this button takes a primary-tinted background and
            // ignores taps. Otherwise a tap calls onRefresh.
            Box(
                Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (testingLatency.value) colors.primary().copy(0.2f) else colors.surface().copy(0.6f))
                    .clickable(enabled = !testingLatency.value) { onRefresh(actions) },
                Alignment.Center
            ) {
                // The spinner replaces the speed icon for the whole run, showing why the button
                // does not respond.
                if (testingLatency.value) CircularProgressIndicator(Modifier.size(14.dp), color = colors.primary(), strokeWidth = 2.dp)
                else Icon(Icons.Default.Speed, "Test latency", Modifier.size(16.dp), tint = colors.textSecondary())
            }
            // Reordering is offered only with two or more subscriptions, since a single one has no
            // order to change.
            if (subscriptions.value.size > 1) {
                // The button stays visible and keeps setting true while reorderMode is already on.
                Box(
                    Modifier
                        .size(36.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(colors.surface().copy(0.6f))
                        .clickable(onClick = { showReorder(reorderMode) }),
                    Alignment.Center
                ) {
                    Icon(Icons.Default.SwapVert, "Reorder", Modifier.size(16.dp), tint = colors.textSecondary())
                }
            }
            // The add button is the only one with a primary-tinted background, and it forwards
            // straight to onAdd.
            Box(
                Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(colors.primary().copy(0.2f))
                    .clickable { onAdd() },
                Alignment.Center
            ) {
                Icon(Icons.Default.Add, "Add", Modifier.size(16.dp), tint = colors.primary())
            }
        }
    }
}
