package llc.itdev.incy.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import llc.itdev.incy.util.PingRunner
import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.data.subscription.ConfigRepository
import llc.itdev.incy.data.subscription.ConfigStore
import llc.itdev.incy.data.subscription.SubscriptionStore
import llc.itdev.incy.domain.model.ConnectionState
import llc.itdev.incy.domain.model.ConnectionStats
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.service.CoTunProxyService
import llc.itdev.incy.service.ConfigParser

class VpnViewModel(
    private val configRepository: ConfigStore,
    private val subscriptionStore: SubscriptionStore,
    private val subscriptionRepository: ConfigRepository,
    private val preferences: PreferencesManager,
    private val scope: CoroutineScope
) {

    val connectionState: StateFlow<ConnectionState> = CoTunProxyService.globalState

    val connectionStats: StateFlow<ConnectionStats> = CoTunProxyService.connectionStats

    val connectionDuration: StateFlow<Long> = CoTunProxyService.connectionDuration

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    private val _busyIds = MutableStateFlow<Set<String>>(emptySet())
    val busyIds: StateFlow<Set<String>> = _busyIds.asStateFlow()

    private val testMutex = Mutex()

    private val _connecting = MutableStateFlow(false)

    /**
     * An empty list returns before busy is touched.
     */
    private suspend fun testConfigs(configs: List<VLESSConfig>) {
        if (configs.isEmpty()) return
        _busy.value = true

        // Configs whose address is skipped get a latency of -1 at once; the rest are reset and tested.
        val (immediate, urlTest) = configs.partition { PingRunner.shouldSkip(it.address) }

        // One call resets the configs under test to null and marks skipped ones with -1, so
        // neither group keeps an old latency.
        configRepository.applyLatencies(
            urlTest.map { it.id to null } + immediate.map { it.id to -1 }
        )

        // Busy was raised above, so it must be cleared on this early return; otherwise it would
        // stay true with nothing running.
        if (urlTest.isEmpty()) {
            _busy.value = false
            return
        }

        // The whole set is replaced, so only the configs under test are marked busy.
        testMutex.withLock { _busyIds.value = urlTest.map { it.id }.toSet() }

        // The stored timeout is in seconds; 5 becomes 5000 ms.
        val timeoutMs = preferences.latencyTimeout.first() * 1000
        val prefModeValue = preferences.latencyTestMethod.first()
        val pingMethod = preferences.pingUrl.first()
        val useXray = prefModeValue in listOf(
            "proxy_get",
            "proxy_head",
            "incy",
        )
        // The three proxy modes run 8 tests at a time, and any other mode runs 10.
        val parallelism = if (useXray) 8 else 10
        withContext(Dispatchers.IO) {
            LatencyTestJob(urlTest, prefModeValue, this@VpnViewModel, timeoutMs, parallelism, pingMethod)
        }
        _busy.value = false
    }

    fun checkConnection() {
        // A second call while an update is running does nothing.
        if (_connecting.value) return
        scope.launch {
            _connecting.value = true
            try {
                val selected = selectedConfig.value
                val subscriptionUrl = selected?.subscriptionId
                // A selected config with a subscription updates only that subscription; with no
                // selection or no subscription, all are updated.
                if (subscriptionUrl != null) {
                    subscriptionRepository.updateSubscription(subscriptionUrl)
                } else {
                    subscriptionRepository.updateAll()
                }
                if (preferences.autoReconnectOnUpdate.first()) reconnect()
            } catch (e: Exception) {
                // A failed update is ignored; the flag is reset below.
            }
            _connecting.value = false
        }
    }

    fun reconnect(subscriptionUrl: String) {
        if (_connecting.value) return
        scope.launch {
            _connecting.value = true
            try {
                subscriptionRepository.updateSubscription(subscriptionUrl)
                if (preferences.autoReconnectOnUpdate.first()) removeByName(subscriptionUrl)
            } catch (e: Exception) {
                // A failed update is ignored; the flag is reset below.
            }
            _connecting.value = false
        }
    }

    companion object {
        private fun applyRemark(config: VLESSConfig, pingMethod: String): String? {
            val methods = listOf(
                "proxy_get",
                "proxy_head",
                "incy",
            )
            // Any mode outside the three proxy modes gives null, and so does a failure in parsing.
            if (pingMethod !in methods) return null
            return try {
                val remark = config.remark
                // A remark, when present, is used instead of building from the config's fields.
                if (remark != null) ConfigParser.convertRaw(remark) else ConfigParser.buildConfig(config)
            } catch (e: Exception) {
                null
            }
        }
    }
}
