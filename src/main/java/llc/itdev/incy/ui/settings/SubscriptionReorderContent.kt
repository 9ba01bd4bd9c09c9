/*
 * Renders a reorder panel for two groups of subscriptions, premium and regular, each kept in a
 * SnapshotStateList owned by the caller. Arrow taps move an item within its own group by changing
 * that list in place, which makes Compose redraw in the new order; items never move between
 * groups. When locked is true, a warning row appears, every arrow is disabled and greyed, names
 * are dimmed and the save button is disabled. Save flattens both lists into one id list, premium
 * first, and hands it to onSave; cancel only calls onCancel.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.presentation.ui.components.AppText
import llc.itdev.incy.domain.model.Subscription

/**
 * Moves the item at i one slot earlier by removing it and reinserting it at i - 1: with [A, B, C]
 * and i = 1, removeAt gives [A, C] and add(0, B) gives [B, A, C]. The arrow that calls this is
 * enabled only when i > 0, because index -1 is out of range.
 */
private fun movePremiumUp(list: SnapshotStateList<Subscription>, i: Int) { val s = list.removeAt(i); list.add(i - 1, s) }

/**
 * Moves the item at i one slot later: with [A, B, C] and i = 1, removeAt gives [A, C] and add(2,
 * B) gives [A, C, B]. The arrow that calls this is enabled only when i < size - 1, so i + 1 never
 * passes the end of the shortened list.
 */
private fun movePremiumDown(list: SnapshotStateList<Subscription>, i: Int) { val s = list.removeAt(i); list.add(i + 1, s) }

/**
 * Same remove-and-reinsert step as movePremiumUp, applied to the regular list, with the same i > 0
 * guard at the call site.
 */
private fun moveRegularUp(list: SnapshotStateList<Subscription>, i: Int) { val s = list.removeAt(i); list.add(i - 1, s) }

/**
 * Same step as movePremiumDown, applied to the regular list, with the same i < size - 1 guard at
 * the call site.
 */
private fun moveRegularDown(list: SnapshotStateList<Subscription>, i: Int) { val s = list.removeAt(i); list.add(i + 1, s) }

// Premium ids come first, followed by the regular ones.
private fun saveOrder(
    premiumSubscriptions: SnapshotStateList<Subscription>,
    regularSubscriptions: SnapshotStateList<Subscription>,
    onSave: (List<String>) -> Unit,
) { onSave(premiumSubscriptions.map { it.id() } + regularSubscriptions.map { it.id() }) }

/**
 * The two lists are mutated directly while the user reorders. Cancel therefore does not restore
 * the earlier order, and any moves already made stay in the caller's lists. Only the save path
 * reports the order through onSave.
 */
@Composable
fun SubscriptionReorderContent(
    palette: AppColors,
    locked: Boolean,
    labels: AppStrings,
    premiumSubscriptions: SnapshotStateList<Subscription>,
    regularSubscriptions: SnapshotStateList<Subscription>,
    onCancel: () -> Unit,
    onSave: (List<String>) -> Unit,
) {
    // Stacks four parts from top to bottom: a header, the lock banner when locked, the two
    // subscription groups, and the cancel and save buttons.
    Column(modifier = Modifier.padding(0.dp)) {
        Column(
            modifier = Modifier.fillMaxWidth().background(palette.surface()).padding(vertical = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Draws a 48dp circle filled with a primary-to-secondary gradient, with the swap icon
            // centred inside it.
            Box(
                modifier = Modifier.size(48.dp).background(
                    Brush.linearGradient(listOf(palette.primary(), palette.secondary())),
                    CircleShape,
                ),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Default.SwapVert, null, modifier = Modifier.size(24.dp), tint = palette.onPrimary())
            }
            Spacer(modifier = Modifier.height(10.dp))
            Text(labels.reorderTitle(), fontSize = 16.sp, color = palette.textPrimary(), fontWeight = FontWeight.Bold)
            Text(labels.reorderSubtitle(), fontSize = 11.sp, color = palette.textSecondary())
        }

        // Shown only while locked. The same flag also disables the arrows and the save button
        // further down.
        if (locked) {
            Row(
                modifier = Modifier.fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .padding(top = 12.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(palette.warning().copy(alpha = 0.1f))
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Default.Lock, null, modifier = Modifier.size(16.dp), tint = palette.warning())
                Spacer(modifier = Modifier.width(8.dp))
                Text(labels.reorderLockedMessage(), fontSize = 13.sp, color = palette.warning())
            }
        }

        // Holds both groups, with 6dp between rows.
        Column(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The premium label, the premium rows and the 8dp gap after them are all skipped when
            // the premium list is empty, so the regular rows then start at the top.
            if (premiumSubscriptions.isNotEmpty()) {
                Text(
                    "★ Premium",
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium,
                    color = Color(0xFFC9A84E),
                    modifier = Modifier.padding(start = 4.dp, bottom = 4.dp),
                )
                // Each row's click handlers capture the index i from this pass. A move changes the
                // state list, which triggers recomposition, so every row gets a fresh index before
                // the next tap.
                premiumSubscriptions.forEachIndexed { i, sub ->
                    Row(
                        modifier = Modifier.fillMaxWidth()
                            .clip(RoundedCornerShape(10.dp)).background(palette.surface())
                            .padding(horizontal = 10.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(verticalArrangement = Arrangement.Top) {
                            Icon(
                                Icons.Default.KeyboardArrowUp, null,
                                modifier = Modifier.size(18.dp).clickable(enabled = i > 0 && !locked) {
                                    movePremiumUp(premiumSubscriptions, i)
                                },
                                tint = if (i > 0 && !locked) palette.iconActive() else palette.textSecondary().copy(alpha = 0.3f),
                            )
                            Icon(
                                Icons.Default.KeyboardArrowDown, null,
                                modifier = Modifier.size(18.dp).clickable(enabled = i < premiumSubscriptions.size - 1 && !locked) {
                                    movePremiumDown(premiumSubscriptions, i)
                                },
                                tint = if (i < premiumSubscriptions.size - 1 && !locked) palette.iconActive() else palette.textSecondary().copy(alpha = 0.3f),
                            )
                        }
                        Spacer(modifier = Modifier.width(8.dp))
                        // weight(1f) gives the name all leftover width, which keeps the badges
                        // pinned to the right edge. Long names are cut to one line with an
                        // ellipsis.
                        AppText(
                            sub.displayName(), fontSize = 13.sp,
                            color = if (locked) palette.textSecondary() else palette.textPrimary(),
                            modifier = Modifier.weight(1f), fontWeight = FontWeight.Medium,
                            maxLines = 1, overflow = TextOverflow.Ellipsis,
                        )
                        // A star badge with an orange gradient that appears only on premium rows;
                        // regular rows have no badge here.
                        Text(
                            "★", color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Bold,
                            modifier = Modifier
                                .background(Brush.horizontalGradient(listOf(palette.primary(), Color(0xFFFF9800))), RoundedCornerShape(10.dp))
                                .padding(horizontal = 5.dp, vertical = 1.dp),
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        // A pill showing the subscription's server count, with a translucent
                        // primary background.
                        Text(
                            sub.serverCount().toString(), fontSize = 10.sp, fontWeight = FontWeight.Bold,
                            color = palette.primary(),
                            modifier = Modifier
                                .background(palette.primary().copy(alpha = 0.15f), RoundedCornerShape(50))
                                .padding(horizontal = 5.dp, vertical = 2.dp),
                        )
                    }
                }
                Spacer(modifier = Modifier.height(8.dp))
            }

            // Regular rows have no section label and mirror the premium rows apart from the star
            // badge. If this list is empty, nothing is drawn here.
            regularSubscriptions.forEachIndexed { i, sub ->
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp)).background(palette.surface())
                        .padding(horizontal = 10.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(verticalArrangement = Arrangement.Top) {
                        Icon(
                            Icons.Default.KeyboardArrowUp, null,
                            modifier = Modifier.size(18.dp).clickable(enabled = i > 0 && !locked) {
                                moveRegularUp(regularSubscriptions, i)
                            },
                            tint = if (i > 0 && !locked) palette.iconActive() else palette.textSecondary().copy(alpha = 0.3f),
                        )
                        Icon(
                            Icons.Default.KeyboardArrowDown, null,
                            modifier = Modifier.size(18.dp).clickable(enabled = i < regularSubscriptions.size - 1 && !locked) {
                                moveRegularDown(regularSubscriptions, i)
                            },
                            tint = if (i < regularSubscriptions.size - 1 && !locked) palette.iconActive() else palette.textSecondary().copy(alpha = 0.3f),
                        )
                    }
                    Spacer(modifier = Modifier.width(8.dp))
                    AppText(
                        sub.displayName(), fontSize = 13.sp,
                        color = if (locked) palette.textSecondary() else palette.textPrimary(),
                        modifier = Modifier.weight(1f), fontWeight = FontWeight.Medium,
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                    )
                    Text(
                        sub.serverCount().toString(), fontSize = 10.sp, fontWeight = FontWeight.Bold,
                        color = palette.primary(),
                        modifier = Modifier
                            .background(palette.primary().copy(alpha = 0.15f), RoundedCornerShape(50))
                            .padding(horizontal = 5.dp, vertical = 2.dp),
                    )
                }
            }
        }

        // The two buttons share the row equally through weight(1f), with 10dp between them.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Calls onCancel and does nothing else; the lists are left in whatever order they
            // currently hold.
            TextButton(onClick = onCancel, modifier = Modifier.weight(1f)) {
                ReorderTitleText(strings = labels, theme = palette)
            }
            // Reads both lists at the moment of the click, so the saved ids follow the current
            // order on screen. Save is disabled while locked.
            Button(
                onClick = { saveOrder(premiumSubscriptions, regularSubscriptions, onSave) },
                modifier = Modifier.weight(1f), enabled = !locked,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = palette.primary()),
            ) {
                // Passes locked as highlighted, so the button text can style itself differently
                // while saving is unavailable.
                ReorderSubtitleText(strings = labels, highlighted = locked, theme = palette)
            }
        }
    }
}
