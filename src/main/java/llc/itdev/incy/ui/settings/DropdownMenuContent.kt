/*
 * Builds dropdown menu items for the subscription read from selectedSubscription; with none
 * selected, no items appear. One item is always offered, and two more are offered when the
 * subscription matches the key. Each click first passes false for the expanded state to writeFlag.
 * It then either runs onDismiss, copies the subscription text to the clipboard with a success
 * toast, or fills the server name and info states from the subscription.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.domain.model.SubscriptionMatcher
import llc.itdev.incy.presentation.ui.components.ShareHelper
import llc.itdev.incy.presentation.ui.components.ToastManager

class DropdownMenuContent(
    private val onDismiss: () -> Unit,
    private val key: String,
    private val strings: AppStrings,
    private val selectedSubscription: State<llc.itdev.incy.domain.model.Subscription?>,
    private val expanded: MutableState<Boolean>,
    private val serverName: MutableState<String>,
    private val serverInfo: MutableState<String?>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        val subscription = selectedSubscription.unwrap()
        subscription?.let { selected ->
            DropdownMenuItem(
                text = { Text(strings.menuLabelOne()) },
                onClick = { dismissAndRun(onDismiss, expanded) },
                leadingIcon = ComposableSingletons.settingsIcon
            )
            // Further items are offered only for subscriptions that match the key
            if (SubscriptionMatcher.matches(selected, key)) {
                DropdownMenuItem(
                    text = { Text(strings.menuLabelTwo()) },
                    onClick = { dismissAndActivate(selected, strings, expanded) },
                    leadingIcon = ComposableSingletons.contentCopyIcon
                )
                DropdownMenuItem(
                    text = { Text(strings.menuLabelThree()) },
                    onClick = { dismissAndLoadDetails(selected, expanded, serverName, serverInfo) },
                    leadingIcon = ComposableSingletons.qrCodeIcon
                )
            }
        }
    }

    private fun dismissAndRun(onDismiss: () -> Unit, expanded: MutableState<Boolean>) {
        // The flag is written before onDismiss runs, so it is already cleared even if onDismiss
        // throws.
        writeFlag(expanded, false)
        onDismiss()
    }

    private fun dismissAndActivate(
        subscription: llc.itdev.incy.domain.model.Subscription,
        strings: AppStrings,
        expanded: MutableState<Boolean>
    ) {
        writeFlag(expanded, false)
        // The copied text comes from getSubscriptionText, the same text that the third item writes
        // into serverInfo.
        ShareHelper.copyToClipboard(ShareHelper.getSubscriptionText(subscription))
        ToastManager.showSuccess(strings.copied())
    }

    private fun dismissAndLoadDetails(
        subscription: llc.itdev.incy.domain.model.Subscription,
        expanded: MutableState<Boolean>,
        serverName: MutableState<String>,
        serverInfo: MutableState<String?>
    ) {
        writeFlag(expanded, false)
        // The name goes through setText and the text through updateText, matching the non-null and
        // nullable types of the two states.
        setText(serverName, subscription.name)
        updateText(serverInfo, ShareHelper.getSubscriptionText(subscription))
    }
}
