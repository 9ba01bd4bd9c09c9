package llc.itdev.incy.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import llc.itdev.incy.data.subscription.ConfigStore
import llc.itdev.incy.domain.model.ConnectionState
import llc.itdev.incy.domain.model.ConnectionStats
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.service.ConnectionService

class VpnViewModel(
    private val routingRepository: ConfigStore,
    private val connectionService: ConnectionService,
    private val scope: CoroutineScope,
    private val connectionState: StateFlow<ConnectionState>,
    private val trafficStats: StateFlow<ConnectionStats>,
    private val connectionDuration: StateFlow<Long>,
    private val statusMessage: StateFlow<String>,
    private val busy: MutableStateFlow<Boolean>,
    private val busyState: StateFlow<Boolean>,
    private val busyIdsState: MutableStateFlow<Set<String>>
) {

    fun testConfig(config: VLESSConfig) {
        scope.launch {
            // Clears the previous result first, so no stale value shows while the test runs.
            configRepository.updatePingResult(config.id, null)
            // Set update is a read-modify-write under the mutex, so parallel tests on different
            // configs do not drop each other's ids.
            mutex.withLock { busyIdsState.value = busyIdsState.value + config.id }
            // Seconds to milliseconds, e.g. 5 becomes 5000.
            val ipCheckSites = preferences.testTimeoutSeconds.first() * 1000
            val testMode = preferences.testMode.first()
            val testUrl = preferences.testUrl.first()
            val result = withContext(Dispatchers.IO) {
                ping.run(
                    config = config,
                    geoIpPatterns = ipCheckSites,
                    testMode = testMode,
                    viewModel = this@VpnViewModel,
                    testUrl = testUrl
                )
            }
            // A null result is stored as -1, which keeps a failed test distinct from the null
            // written before the test.
            configRepository.updatePingResult(config.id, result ?: -1)
            mutex.withLock { busyIdsState.value = busyIdsState.value - config.id }
        }
    }


    fun reconnect() {
        // Ignored while busy.
        if (busy.value) return
        scope.launch {
            val selected = selectedConfig.value
            val selectedId = selected?.subscriptionId
            // With a subscription, every config sharing its subscriptionId is passed on, not just
            // the selected one.
            val idsToDisconnect = if (selectedId != null) {
                configs.value.filter { it.subscriptionId == selectedId }
            } else {
                // Without a subscription: only the selected config, or all configs when none is selected
                listOfNotNull(selected)
                    .ifEmpty { configs.value }
            }
            saveConfigs(idsToDisconnect)
        }
    }


    fun removeByName(subscriptionName: String) {
        if (busy.value) return
        scope.launch {
            // Matches on subscriptionId, so the name must equal that id.
            val idsToRemove = configs.value.filter { it.subscriptionId == subscriptionName }
            saveConfigs(idsToRemove)
        }
    }


    fun removeIncomplete() {
        if (busy.value) return
        scope.launch {
            val idsToRemove = configs.value.filter { it.subscriptionId == null }
            saveConfigs(idsToRemove)
        }
    }

}
