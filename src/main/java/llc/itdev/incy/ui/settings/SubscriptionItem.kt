/*
 * Renders one subscription row through showSubscription and wires each row action to a private
 * helper. Most helpers forward to ServersViewModel: hide toggling, refresh, delete and group
 * refresh. Others write to the shared selected-subscription, name and URL state holders, or copy
 * the share text to the clipboard. A SubscriptionMatcher check on the subscription and its name
 * decides whether the two optional actions are offered at all.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.domain.model.Subscription
import llc.itdev.incy.domain.model.SubscriptionMatcher
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.presentation.ui.components.ShareHelper
import llc.itdev.incy.presentation.ui.components.ToastManager
import llc.itdev.incy.viewmodel.ServersViewModel

internal class SubscriptionItem(
    private val subscription: Subscription,
    private val subscriptionName: String,
    private val vlessConfigs: List<VLESSConfig>,
    private val isExpanded: Boolean,
    private val isActive: Boolean,
    private val isSelected: Boolean,
    private val viewModel: ServersViewModel,
    private val serverEntry: AppStrings,
    private val selectedSubscription: MutableState<Subscription?>,
    private val nameState: MutableState<String>,
    private val urlState: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // This is recomputed on every composition, and when it is false the onPing and onExport
        // slots below receive null.
        val views = SubscriptionMatcher.matches(subscription, subscriptionName)


        showSubscription(
            subscription = subscription,
            configCount = vlessConfigs.size,
            isExpanded = isExpanded,
            isActive = isActive,
            isProminent = !isExpanded || vlessConfigs.isEmpty(),
            onClick = {
                toggleHidden(isSelected, viewModel, subscription)
            },
            onRefresh = {
                refreshSubscription(viewModel, subscription)
            },
            onDelete = {
                deleteSubscription(viewModel, subscription)
            },
            onEdit = {
                setSelectedSubscription(subscription, selectedSubscription)
            },
            onSettings = {
                refreshGroup(viewModel, subscription)
            },
            onPing = if (views) {
                {
                    // This slot copies the subscription's share text to the clipboard and shows a
                    // success toast; it does not ping.
                    copyServerLink(subscription, serverEntry)
                }
            } else null,
            onExport = if (views) {
                {
                    // This slot loads the subscription's name and share text into the edit states;
                    // it does not export.
                    updateEditState(subscription, nameState, urlState)
                }
            } else null
        )
    }

    private fun toggleHidden(isSelected: Boolean, viewModel: ServersViewModel, subscription: Subscription){
        // Clicking a selected row does nothing, and only unselected rows toggle their hidden flag
        // by subscription id.
        if(!isSelected) viewModel.toggleHidden(subscription.id)
    }

    private fun refreshSubscription(viewModel: ServersViewModel, subscription: Subscription){
        viewModel.refreshSubscription(subscription)
    }

    private fun deleteSubscription(viewModel: ServersViewModel, subscription: Subscription){
        viewModel.deleteSubscription(subscription)
    }

    private fun setSelectedSubscription(subscription: Subscription, selectedSubscription: MutableState<Subscription?>){
        loadSubscription(selectedSubscription, subscription)
    }

    private fun refreshGroup(viewModel: ServersViewModel, subscription: Subscription){
        // The group refresh is addressed by subscription id, while the refresh and delete helpers
        // pass the whole subscription.
        viewModel.refreshGroup(subscription.id)
    }

    private fun copyServerLink(subscription: Subscription, serverEntry: AppStrings){
        // The text copied here comes from ShareHelper.getSubscriptionText, the same text that
        // updateEditState puts into the URL state.
        ShareHelper.copyToClipboard(ShareHelper.getSubscriptionText(subscription))
        // The toast message is taken from the localized strings.
        ToastManager.showSuccess(serverEntry.linkCopied())
    }

    private fun updateEditState(subscription: Subscription, nameState: MutableState<String>, urlState: MutableState<String>){
        // The name state receives the raw subscription name, and the URL state receives the
        // generated share text rather than a stored field.
        setText(nameState, subscription.name)
        setSummary(urlState, ShareHelper.getSubscriptionText(subscription))
    }
}
