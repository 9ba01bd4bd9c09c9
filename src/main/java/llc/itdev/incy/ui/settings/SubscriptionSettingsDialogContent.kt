/*
 * Wraps the settings content for one subscription in the same rounded, bordered, 420 dp-capped
 * surface as the reorder dialog. The name, auto-renew, notify and interval values arrive as
 * MutableState holders, so any writes made inside reach the caller's state; onSave receives a
 * Subscription.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.domain.model.Subscription

@Composable
internal fun SubscriptionSettingsDialogContent(
    colors: AppColors,
    strings: AppStrings,
    subscription: Subscription,
    nameState: MutableState<String>,
    autoRenewState: MutableState<Boolean>,
    notifyState: MutableState<Boolean>,
    intervalState: MutableState<SettingsMenuState>,
    onCancel: () -> Unit,
    onSave: (Subscription) -> Unit
) {
    Surface(
        modifier = Modifier.widthIn(max = 420.dp),
        shape = RoundedCornerShape(20.dp),
        color = colors.surface(),
        border = BorderStroke(1.dp, colors.border())
    ) {
        // Unlike the reorder dialog, SubscriptionSettingsContent is called with the arguments and
        // its result's Content is then invoked to emit the UI.
        SubscriptionSettingsContent(
            colors = colors,
            strings = strings,
            subscription = subscription,
            nameState = nameState,
            autoRenewState = autoRenewState,
            notifyState = notifyState,
            intervalState = intervalState,
            onCancel = onCancel,
            onSave = onSave,
        ).Content()
    }
}
