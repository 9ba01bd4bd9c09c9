/*
 * Emits into a collector the subscription that a VLESS config belongs to, following the
 * repository's subscription list as it changes.
 */
package llc.itdev.incy.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import llc.itdev.incy.domain.model.Subscription
import llc.itdev.incy.domain.model.VLESSConfig

private suspend fun configSubscriptionFlow(
    collector: FlowCollector<Subscription?>,
    config: VLESSConfig?,
    owner: VpnViewModel,
) {
    val subId = config?.subscriptionId
    // A null config or a null subscriptionId yields one null emission instead of watching the
    // repository.
    val flow = subId?.let { id ->
        SubscriptionFilterFlow(owner.getSubscriptionRepository().getSubscriptions(), id)
    } ?: flowOf(null)
    collector.emitAll(flow)
}
