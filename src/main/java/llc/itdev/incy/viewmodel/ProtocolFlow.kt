/*
 * Turns a flow of config lists into a flow of the distinct protocols each list uses. Each collect
 * subscribes to the upstream configs again.
 */
package llc.itdev.incy.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import llc.itdev.incy.domain.model.ProxyProtocol
import llc.itdev.incy.domain.model.VLESSConfig

// Emits the protocols present in each config list, in ProxyProtocol.all() order.
internal class ProtocolFlow(private val configs: Flow<List<VLESSConfig>>) : Flow<List<ProxyProtocol>> {
    override suspend fun collect(collector: FlowCollector<List<ProxyProtocol>>) {
        val filter = ProtocolFilterCollector(collector)
        configs.collect(filter)
    }

    private class ProtocolFilterCollector(
        private val downstream: FlowCollector<List<ProxyProtocol>>
    ) : FlowCollector<List<VLESSConfig>> {
        override suspend fun emit(value: List<VLESSConfig>) {
            // Duplicates collapse here, and an empty list still emits an empty result instead of
            // being skipped.
            val protocols = value.map { it.protocol }.toSet()
            // Filtering ProxyProtocol.all() keeps its order, so configs using [b, a, b] emit [a,
            // b] when all() lists a first.
            downstream.emit(ProxyProtocol.all().filter { it in protocols })
        }
    }
}
