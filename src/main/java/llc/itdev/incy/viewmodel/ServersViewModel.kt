/*
 * Holds the state of a server-list screen as StateFlows built from preferences and repositories,
 * and runs the screen's actions in a coroutine scope. The repository's configs are combined with a
 * debounced search query, a protocol filter and the sort-mode setting into filteredConfigs, which
 * the ping runs read as their source list. Each ping is its own coroutine, which adds the config
 * id to pingingIds under the mutex, measures, stores the result through the repository and removes
 * the id again. The isRefreshing and activeRefreshSubscription flags make a new ping run or
 * subscription refresh return at once while one is marked active. Most writes are launched and not
 * awaited, so callers get no result or error.
 */
package llc.itdev.incy.viewmodel

import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.data.subscription.ConfigRepository
import llc.itdev.incy.data.subscription.SubscriptionRepository
import llc.itdev.incy.data.subscription.SubscriptionSync
import llc.itdev.incy.domain.model.ProxyProtocol
import llc.itdev.incy.domain.model.Subscription
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.service.ConfigParser
import llc.itdev.incy.domain.model.ConnectionState
import llc.itdev.incy.service.PingService
import llc.itdev.incy.service.ConnectionStateSource

/**
 * With a null vpnService the status is a fixed OTHER, and with a null sync the device registration
 * and provider refetch are skipped.
 */
class ServersViewModel(
    internal val configRepo: ConfigRepository,
    private val subscriptionRepo: SubscriptionRepository,
    private val preferences: PreferencesManager,
    private val vpnService: ConnectionStateSource?,
    private val sync: SubscriptionSync? = null,
) {
    /**
     * SupervisorJob keeps one failed coroutine, such as one ping, from cancelling the scope and
     * the other jobs in it.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    private val searchQueryLocal = MutableStateFlow("")
    val searchQuery: StateFlow<String> = searchQueryLocal.asStateFlow()

    private val selectedProtocolLocal = MutableStateFlow<ProxyProtocol?>(null)
    val selectedProtocol: StateFlow<ProxyProtocol?> = selectedProtocolLocal.asStateFlow()

    /**
     * Shared eagerly so that routing changes reach filteredConfigs from construction; until
     * preferences emits, the value is "none".
     */
    private val routingMode = preferences.routingMode.stateIn(scope, SharingStarted.Eagerly, "none")
    private val sortMode = preferences.sortMode.stateIn(scope, SharingStarted.Lazily, "time")
    private val pingTimeout = preferences.pingTimeout.stateIn(scope, SharingStarted.Lazily, 5)

    /**
     * These start eagerly because the toggle methods read .value. Until the first preference
     * emission they hold the empty set, and a toggle computes from that.
     */
    val favoriteIds = preferences.favoriteIds.stateIn(scope, SharingStarted.Eagerly, emptySet())
    val recentIds = preferences.recentIds.stateIn(scope, SharingStarted.Eagerly, emptySet())
    val hiddenIds = preferences.hiddenIds.stateIn(scope, SharingStarted.Eagerly, emptySet())
    val vpnStatus: StateFlow<ConnectionState> = vpnService?.connectionState()
        ?: MutableStateFlow(ConnectionState.OTHER)

    // The search text is applied to the list only after typing pauses for 300 ms
    @OptIn(FlowPreview::class)
    private val debouncedQuery = searchQueryLocal.debounce(300L).stateIn(scope, SharingStarted.Eagerly, "")

    /**
     * routingMode is combined only so that a routing change re-emits the list; its value is not
     * used in the filter. A null protocol or blank query matches every config; the list is then
     * ordered by the sort-mode setting.
     */
    val filteredConfigs: StateFlow<List<VLESSConfig>> = combine(
        configRepo.configs,
        routingMode,
        debouncedQuery,
        selectedProtocolLocal,
        sortMode
    ) { configs, _, query, protocol, sort ->
        ConfigProtocolFilter(configs, sort, query, protocol)
    }.stateIn(scope, SharingStarted.Lazily, emptyList())

    /**
     * Lists each protocol once, in the order it first appears among the configs.
     */
    val availableProtocols: StateFlow<List<ProxyProtocol>> = configRepo.configs
        .map { configs: List<VLESSConfig> -> configs.map { it.protocol }.distinct() }
        .stateIn(scope, SharingStarted.Lazily, emptyList())

    val subscriptions = subscriptionRepo.subscriptions.stateIn(scope, SharingStarted.Lazily, emptyList())
    val activeConfig = configRepo.activeConfig.stateIn(scope, SharingStarted.Lazily, null)

    private val isRefreshingLocal = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = isRefreshingLocal.asStateFlow()

    // Ids of configs whose ping is currently running
    private val pingingIdsLocal = MutableStateFlow<Set<String>>(emptySet())
    val pingingIds: StateFlow<Set<String>> = pingingIdsLocal.asStateFlow()
    /**
     * pingJob changes this set only while holding mutex.
     */
    internal val pingingIdsFlow: MutableStateFlow<Set<String>> get() = pingingIdsLocal
    internal val mutex = Mutex()

    private val activeRefreshSubscriptionLocal = MutableStateFlow<String?>(null)
    val activeRefreshSubscription: StateFlow<String?> = activeRefreshSubscriptionLocal.asStateFlow()
    private val bulkSelectionModeLocal = MutableStateFlow(false)
    val bulkSelectionMode: StateFlow<Boolean> = bulkSelectionModeLocal.asStateFlow()
    private val bulkSelectionLocal = MutableStateFlow<Set<String>>(emptySet())
    val bulkSelection: StateFlow<Set<String>> = bulkSelectionLocal.asStateFlow()
    private val testResultLocal = MutableStateFlow<Int?>(null)
    val testResult: StateFlow<Int?> = testResultLocal.asStateFlow()

    fun setSearchQuery(query: String) {
        searchQueryLocal.value = query
    }

    fun setSelectedProtocol(protocol: ProxyProtocol?) {
        selectedProtocolLocal.value = protocol
    }

    /**
     * Adds the key if absent and removes it if present, then persists: {a, b} toggled with a gives
     * {b}.
     */
    fun toggleRecentId(key: String) {
        scope.launch {
            val current = recentIds.value
            val updated = if (key in current) current - key else current + key
            preferences.saveRecentIds(updated)
        }
    }

    /** A group is expanded unless its id is among the hidden ids. */
    fun toggleExpanded(id: String) = toggleHidden(id)

    fun toggleHidden(key: String) {
        scope.launch {
            val current = hiddenIds.value
            preferences.saveHiddenIds(if (key in current) current - key else current + key)
        }
    }

    fun saveHiddenIds(ids: Set<String>) {
        scope.launch {
            preferences.saveHiddenIds(ids)
        }
    }

    fun clearHiddenIds() {
        scope.launch {
            preferences.saveHiddenIds(emptySet())
        }
    }

    fun deleteConfig(config: VLESSConfig) {
        scope.launch {
            configRepo.deleteConfig(config.id)
        }
    }

    fun updateConfig(config: VLESSConfig) {
        scope.launch {
            configRepo.updateConfig(config)
        }
    }

    fun renameConfig(config: VLESSConfig, newName: String) {
        scope.launch {
            configRepo.renameConfig(config.id, newName)
        }
    }

    /**
     * Favorites are keyed by favoriteKey, while bulk selection below uses config.id.
     */
    fun toggleFavorite(config: VLESSConfig) = toggleFavorite(config.favoriteKey)

    fun toggleFavorite(key: String) {
        scope.launch {
            val current = favoriteIds.value
            preferences.saveFavoriteIds(if (key in current) current - key else current + key)
        }
    }

    fun toggleSelection(config: VLESSConfig) = toggleBulkSelection(config.id)

    fun toggleBulkSelection(key: String) {
        val current = bulkSelectionLocal.value
        bulkSelectionLocal.value = if (key in current) current - key else current + key
    }

    /**
     * If every key is already selected, all of them are removed, otherwise all are added. For
     * current {a} and keys [a, b] the result is {a, b}, and calling again gives {}. An empty key
     * list changes nothing.
     */
    fun toggleBulkSelectionAll(keys: List<String>) {
        val current = bulkSelectionLocal.value
        val allIn = keys.all { it in current }
        bulkSelectionLocal.value = if (allIn) current - keys.toSet() else current + keys
    }

    /**
     * Starting a selection always drops any ids left from an earlier one.
     */
    fun enterBulkSelection() {
        bulkSelectionModeLocal.value = true
        bulkSelectionLocal.value = emptySet()
    }

    fun exitBulkSelection() {
        bulkSelectionModeLocal.value = false
        bulkSelectionLocal.value = emptySet()
    }

    /**
     * The selection is read before launching, so later toggles do not change what is deleted.
     * Selection mode ends only after the repository call returns, or at once when nothing is
     * selected.
     */
    fun deleteSelectedConfigs() {
        val keys = bulkSelectionLocal.value
        if (keys.isEmpty()) {
            exitBulkSelection()
            return
        }
        scope.launch {
            configRepo.deleteConfigs(keys)
            exitBulkSelection()
        }
    }

    fun pingConfig(config: VLESSConfig) {
        pingJob(config)
    }

    private fun pingJob(config: VLESSConfig) =
        scope.launch {
            // Pings run concurrently, so the read-modify-write of pingingIds is done under the
            // mutex to avoid losing another ping's add or remove.
            mutex.withLock { pingingIdsLocal.value = pingingIdsLocal.value + config.id }
            // The setting is in seconds and PingService gets milliseconds: 5 becomes 5000. All
            // three settings are read fresh for each ping.
            val timeout = preferences.pingTimeout.first() * 1000
            val pingMethod = preferences.pingMethod.first()
            val pingUrl = preferences.pingUrl.first()
            // The measurement runs on the IO dispatcher, off the Main dispatcher the scope uses.
            // The proxy link is null unless the ping method is a proxy method.
            val result = withContext(Dispatchers.IO) {
                PingService.measure(config, timeout, pingMethod, resolveProxyLink(config, pingMethod), pingUrl)
            }
            // A null measurement is stored as -1.
            configRepo.updatePing(config.id, result ?: -1)
            mutex.withLock { pingingIdsLocal.value = pingingIdsLocal.value - config.id }
        }

    /**
     * The repository's result stays in testResult until clearTestResult resets it to null.
     */
    fun refreshLatency() {
        scope.launch {
            val result = configRepo.testLatency()
            testResultLocal.value = result
        }
    }

    fun clearTestResult() {
        testResultLocal.value = null
    }

    /**
     * Any failure while adding is swallowed; the caller gets no signal. Then the provider's
     * metadata is fetched and the device registered.
     */
    fun addSubscription(sub: Subscription) {
        scope.launch {
            try {
                subscriptionRepo.addSubscription(sub)
                // Registration uses the repository's stored copy of the subscription when its id
                // is in the current list, and otherwise the object passed in.
                sync?.registerDevice(subscriptionRepo.subscriptions.value.firstOrNull { it.id == sub.id } ?: sub)
            } catch (_: Exception) {
            }
        }
    }

    fun deleteSubscription(sub: Subscription) {
        scope.launch {
            subscriptionRepo.deleteSubscription(sub.id)
        }
    }

    /** Stores a subscription's edited settings, then has [sync] refetch its provider config. */
    fun saveSubscription(sub: Subscription) {
        scope.launch { subscriptionRepo.save(sub); sync?.saveSubscription(sub) }
    }

    /** Stores the subscriptions' order: [ids] first to last. */
    fun saveSubscriptionOrder(ids: List<String>) {
        scope.launch { subscriptionRepo.saveOrder(ids) }
    }

    /**
     * Adds a share link as a manual server (no subscription); false when the link does not parse.
     */
    fun addServerLink(link: String): Boolean {
        // Parsing happens before returning, so false means the link did not parse. The add is only
        // launched, so true does not mean it is stored yet.
        val config = ConfigParser.parseLink(link) ?: return false
        scope.launch { configRepo.addConfigs(listOf(config)) }
        return true
    }

    /**
     * Failures are ignored and the caller is not told.
     */
    fun deleteSubscriptions(ids: List<String>) {
        scope.launch {
            try {
                subscriptionRepo.deleteSubscriptions(ids)
            } catch (_: Exception) {
            }
        }
    }

    fun refreshSubscription(sub: Subscription) {
        // A call while any subscription is marked as refreshing is dropped, not queued.
        if (activeRefreshSubscriptionLocal.value != null) return
        scope.launch {
            activeRefreshSubscriptionLocal.value = sub.id
            try {
                subscriptionRepo.refreshSubscription(sub.id)
                if (preferences.autoPingAfterRefresh.first()) {
                    // With auto-ping enabled, the subscription's configs are pinged after a 500 ms
                    // pause. refreshGroup itself returns without pinging if a ping run is already
                    // active.
                    delay(500)
                    refreshGroup(sub.id)
                }
            } catch (e: Exception) {
                System.err.println("[ServersVM] Subscription refresh failed: ${e.message}")
                e.printStackTrace()
            }
            // Reached after success or a caught failure, so the next refresh is allowed again.
            activeRefreshSubscriptionLocal.value = null
        }
    }

    fun refreshGroup(group: String) {
        if (isRefreshingLocal.value) return
        scope.launch {
            isRefreshingLocal.value = true
            // The group is a subscription id, and only configs that pass the current search and
            // protocol filter are pinged. filteredConfigs starts lazily, so before anything
            // collects it its value is the empty list and nothing is pinged.
            val toPing = filteredConfigs.value.filter { it.subscriptionId == group }
            if (toPing.isEmpty()) {
                isRefreshingLocal.value = false
                return@launch
            }
            pingConfigs(toPing)
            isRefreshingLocal.value = false
        }
    }

    fun refreshAllSubscriptions() {
        if (isRefreshingLocal.value) return
        scope.launch {
            isRefreshingLocal.value = true
            // Pings every config in the current filtered list, not every stored config.
            val toPing = filteredConfigs.value
            if (toPing.isEmpty()) {
                isRefreshingLocal.value = false
                return@launch
            }
            pingConfigs(toPing)
            isRefreshingLocal.value = false
        }
    }

    /** Every ping runs concurrently; this returns when all of them have finished. */
    private suspend fun pingConfigs(toPing: List<VLESSConfig>) {
        // Each pingJob is launched in the view model's scope, not as a child of the caller.
        // joinAll only waits for them.
        toPing.map { pingJob(it) }.joinAll()
    }

    /**
     * Both getShareLink and buildLink return the config's stored shareLink.
     */
    fun getShareLink(config: VLESSConfig): String = ServersViewModel.getShareLink(config)
    fun buildLink(config: VLESSConfig): String = getShareLink(config)
    fun copyShareLink(config: VLESSConfig) = ServersViewModel.copyShareLink(config)

    /**
     * The string is passed on as the ping method, so the result is null unless it is one of the
     * proxy method names.
     */
    internal fun resolveLinkFor(cfg: VLESSConfig, connectionIp: String): String? = resolveProxyLink(cfg, connectionIp)

    companion object {
        fun getShareLink(config: VLESSConfig): String = config.shareLink

        // Only these ping methods go through a proxy link
        private fun resolveProxyLink(config: VLESSConfig, pingMethod: String): String? {
            // For any other method, no proxy link is built and PingService gets null.
            val proxyMethods = listOf("proxy_get", "proxy_head", "incy")
            if (pingMethod !in proxyMethods) return null
            // Prefers converting the stored raw URI and builds a link from the config's fields
            // only when rawUri is null. Any exception from either path gives null.
            return try { config.rawUri?.let { ConfigParser.convertLink(it) } ?: ConfigParser.buildLink(config) } catch (_: Exception) { null }
        }

        fun copyShareLink(config: VLESSConfig) {
            val link = getShareLink(config)
            val sel = StringSelection(link)
            // Uses the AWT system clipboard with no ownership callback.
            Toolkit.getDefaultToolkit().systemClipboard.setContents(sel, null)
        }
    }
}
