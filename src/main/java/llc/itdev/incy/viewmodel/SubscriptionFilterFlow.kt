/*
 * A cold flow: each collect runs the source list flow through SubscriptionFilterCollector, so
 * every source emission becomes one matching-or-null subscription.
 */
package llc.itdev.incy.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import llc.itdev.incy.domain.model.Subscription

class SubscriptionFilterFlow(
    private val source: Flow<List<Subscription>>,
    private val subscriptionId: String,
) : Flow<Subscription?> {
    override suspend fun collect(collector: FlowCollector<Subscription?>) =
        source.collect(SubscriptionFilterCollector(collector, subscriptionId))
}
