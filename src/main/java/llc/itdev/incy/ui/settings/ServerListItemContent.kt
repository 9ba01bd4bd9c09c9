/*
 * Turns one server config and the list's shared state into the flags and callbacks for a single
 * row, then passes them to showVlessConfig for drawing. The caller supplies the selection, active
 * and pending states, plus the text fields and selection state it owns. Because invoke reads the
 * State values, the row recomposes when they change. Share, edit and copy are offered only when
 * the config belongs to the current subscription view.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import llc.itdev.incy.domain.model.Subscription
import llc.itdev.incy.domain.model.SubscriptionMatcher
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.ui.components.ToastManager
import llc.itdev.incy.viewmodel.ServersViewModel
import llc.itdev.incy.viewmodel.VpnViewModel

/**
 * Renders one server config item of the servers list, applying the selection
 * and subscription rules for that item.
 */
internal class ServerListItemContent(
    private val subscriptions: Map<String, Subscription>,
    private val config: VLESSConfig,
    private val subscriptionId: String,
    private val connector: VpnViewModel,
    private val manager: ServersViewModel,
    private val strings: AppStrings,
    private val expanded: Boolean,
    private val label: String,
    private val selectedConfig: State<VLESSConfig?>,
    private val activeIds: State<Set<String>>,
    private val pendingIds: State<Set<String>>,
    private val nameInput: MutableState<String>,
    private val hostInput: MutableState<String>,
    private val selectedConfigState: MutableState<VLESSConfig?>,
) {
    /**
     * Renders the configuration item.
     */
    @Composable
    operator fun invoke() {
        // Null when the config has no subscription id, or when its id has no entry in the map.
        val subscription = config.subscriptionId?.let { subscriptions[it] }
        // A config without a subscription always counts as in view, and one whose subscription is
        // missing from the map never does. For example, a subscriptionId of "a" with no map entry
        // gives false, so share, edit and copy become null.
        val inSubscription = config.subscriptionId == null ||
            (subscription?.let { SubscriptionMatcher.matches(it, subscriptionId) } ?: false)
        val selected = selectedConfig.value?.id == config.id
        val active = activeIds.value.contains(config.id)
        // Pending is looked up by the config's key, while active is looked up by its id.
        val pending = pendingIds.value.contains(config.key)
        // Remembered per connector and config, so the row keeps the same lambda across
        // recompositions.
        val onSelect = remember(connector, config) { { connector.selectConfig(config) } }
        val onPing = remember(manager, config) { { manager.pingConfig(config) } }
        val onShare = if (inSubscription) {
            remember(manager, config, strings) {
                { _: VLESSConfig ->
                    manager.copyShareLink(config)
                    ToastManager.showSuccess(strings.linkCopied())
                }
            }
        } else {
            null
        }
        val onDelete = remember(manager, config) { { manager.deleteConfig(config) } }
        val onEdit = if (inSubscription) {
            // Keyed only on manager because the config to edit arrives as the argument; it fills
            // the caller's name and host fields with that config's name and share link.
            remember(manager) {
                { target: VLESSConfig ->
                    nameInput.value = target.name
                    hostInput.value = manager.getShareLink(target)
                }
            }
        } else {
            null
        }
        val onCopy = if (inSubscription) {
            remember {
                { target: VLESSConfig ->
                    selectedConfigState.value = target
                }
            }
        } else {
            null
        }

        // onDelete is always passed, while deletable carries the in-subscription rule.
        showVlessConfig(
            config = config,
            isSelected = selected,
            isActive = active,
            isPending = pending,
            onSelect = onSelect,
            onPing = onPing,
            onShare = onShare,
            onDelete = onDelete,
            deletable = inSubscription,
            onEdit = onEdit,
            onCopy = onCopy,
            expanded = expanded,
            expandSignal = label,
        )
    }
}
