/*
 * Wraps a collector so that each subscription list is passed on as a new list sorted by ascending
 * sortOrder.
 */
package llc.itdev.incy.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import llc.itdev.incy.domain.model.Subscription

class SortedSubscriptionCollector(
    private val collector: FlowCollector<List<Subscription>>,
) : FlowCollector<List<Subscription>> {
    override suspend fun emit(value: List<Subscription>) {
        collector.emit(value.sortedWith(SubscriptionOrderComparator()))
    }
}
