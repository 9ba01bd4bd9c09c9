/*
 * Maps each incoming subscription list to the first entry with the wanted id, emitting null when
 * the list is empty or has no match.
 */
package llc.itdev.incy.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import llc.itdev.incy.domain.model.Subscription

class SubscriptionFilterCollector(
    private val collector: FlowCollector<Subscription?>,
    private val subscriptionId: String,
) : FlowCollector<List<Subscription>> {
    override suspend fun emit(value: List<Subscription>) {
        collector.emit(value.firstOrNull { it.id == subscriptionId })
    }
}
