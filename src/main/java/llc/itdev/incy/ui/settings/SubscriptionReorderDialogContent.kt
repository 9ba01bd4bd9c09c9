/*
 * Wraps the subscription reorder content in a rounded, bordered surface capped at 420 dp wide and
 * colored from the palette. The premium and regular snapshot lists, the locked flag and both
 * callbacks are forwarded unchanged, with the strings passed under the name labels; onSave
 * receives a list of strings.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.domain.model.Subscription

@Composable
internal fun SubscriptionReorderDialogContent(
    palette: AppColors,
    locked: Boolean,
    strings: AppStrings,
    premiumSubscriptions: SnapshotStateList<Subscription>,
    regularSubscriptions: SnapshotStateList<Subscription>,
    onCancel: () -> Unit,
    onSave: (List<String>) -> Unit
) {
    // widthIn sets only a maximum, so on narrow screens the surface can be narrower than 420 dp.
    Surface(
        modifier = Modifier.widthIn(max = 420.dp),
        shape = RoundedCornerShape(20.dp),
        color = palette.surface(),
        border = BorderStroke(1.dp, palette.border())
    ) {
        SubscriptionReorderContent(
            palette = palette,
            locked = locked,
            labels = strings,
            premiumSubscriptions = premiumSubscriptions,
            regularSubscriptions = regularSubscriptions,
            onCancel = onCancel,
            onSave = onSave,
        )
    }
}
