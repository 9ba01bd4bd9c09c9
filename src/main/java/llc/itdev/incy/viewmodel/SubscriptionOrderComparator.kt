/*
 * Orders subscriptions by ascending sortOrder through compareValues, so equal orders compare as
 * zero.
 */
package llc.itdev.incy.viewmodel

import llc.itdev.incy.domain.model.Subscription

class SubscriptionOrderComparator : Comparator<Subscription> {
    override fun compare(a: Subscription, b: Subscription): Int = compareValues(a.sortOrder, b.sortOrder)
}
