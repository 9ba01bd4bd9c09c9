/*
 * Builds one server row for a lazy list at a given index, deciding first whether the row's
 * subscription is active and then wrapping a HomeConfigLambda in subscriptionServerRowContainer.
 * The view models, strings, flags and states are captured once at construction and handed to every
 * row unchanged. The subscription map is looked up by the config's subscription id, and the active
 * id is compared through SubscriptionMatcher.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.domain.model.SubscriptionMatcher
import llc.itdev.incy.domain.model.Subscription
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.viewmodel.ServersViewModel
import llc.itdev.incy.viewmodel.VpnViewModel

class ConfigItemContent(
    private val configs: List<VLESSConfig>,
    private val items: List<VLESSConfig>,
    private val subscriptions: Map<String, Subscription>,
    private val activeId: String,
    private val configActions: VpnViewModel,
    private val homeActions: ServersViewModel,
    private val showDetails: Boolean,
    private val strings: AppStrings,
    private val selectedConfig: State<VLESSConfig?>,
    private val selectedIds: State<Set<String>>,
    private val collapsedIds: State<Set<String>>,
    private val statusText: State<String>,
    private val editedText: MutableState<String>,
    private val editedLabel: MutableState<String>,
    private val editingConfig: MutableState<VLESSConfig?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val config = configs[index]
        // Last-row status comes from items.lastIndex while the config comes from configs, so the
        // two lists must line up index for index.
        val isLast = index == items.lastIndex
        val subscription = subscriptions[config.subscriptionId()]
        // A config with no subscription id always counts as active. A config whose id has no entry
        // in subscriptions is inactive. Otherwise SubscriptionMatcher.matches decides, given the
        // subscription and activeId.
        val subscriptionActive = if (config.subscriptionId() == null) true else subscription?.let { SubscriptionMatcher.matches(it, activeId) } ?: false
        subscriptionServerRowContainer(isLast) { HomeConfigLambda(config, configActions, homeActions, showDetails, subscriptionActive, strings, selectedConfig, selectedIds, collapsedIds, statusText, editedText, editedLabel, editingConfig)() }
    }
}
