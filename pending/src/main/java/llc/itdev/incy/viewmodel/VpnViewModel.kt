package llc.itdev.incy.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.data.subscription.ConfigRepository
import llc.itdev.incy.data.subscription.ConfigStore
import llc.itdev.incy.data.subscription.SubscriptionRepository
import llc.itdev.incy.domain.model.ConnectionState
import llc.itdev.incy.domain.model.ConnectionStats
import llc.itdev.incy.domain.model.Subscription
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.service.ConnectionMonitor
import llc.itdev.incy.service.ConnectionService
import llc.itdev.incy.service.VpnController

class VpnViewModel(
    private val configRepository:       ConfigRepository,
    private val subscriptionRepository: SubscriptionRepository,
    private val routingRepository:      ConfigStore,
    private val preferences:            PreferencesManager,
    private val connectionMonitor:      ConnectionMonitor,
    private val connectionService:      ConnectionService
) {

    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    // Restores an active config on startup unless the stored one still exists.
    init {
        scope.launch {
            val lastName = preferences.lastConfigNameFlow().first()
            if (lastName != null && configRepository.findByName(lastName) != null) return@launch
            val lastLink = preferences.lastConfigLinkFlow().first()
            // The stored link is matched against config names; with no match, the first config is
            // used, and with no configs nothing is made active.
            val restored = lastLink?.let { configRepository.findByName(it) }
                ?: configRepository.allConfigs().first().firstOrNull()
            restored?.let { configRepository.setActive(it.name) }
        }
    }

    val connectionState: StateFlow<ConnectionState> = VpnController.connectionState
    val trafficStats:    StateFlow<ConnectionStats>  = VpnController.stats
    val pingLatency:     StateFlow<Long?>            = VpnController.latency
    val serverName:      StateFlow<String?>          = VpnController.activeServerName

    val configs: StateFlow<List<VLESSConfig>> =
        configRepository.allConfigs()
            .stateIn(scope, SharingStarted.Lazily, emptyList())

    val selectedConfig: StateFlow<VLESSConfig?> =
        configRepository.selectedConfigFlow()
            .stateIn(scope, SharingStarted.Lazily, null)

    /**
     * flatMapLatest drops the previous subscription lookup whenever the selected config changes;
     * no selection yields null.
     */
    val selectedSubscription: StateFlow<Subscription?> =
        configRepository.selectedConfigFlow()
            .flatMapLatest { config ->
                if (config == null) flowOf(null)
                else subscriptionRepository.findByIdFlow(config.subscriptionId)
            }
            .stateIn(scope, SharingStarted.Lazily, null)

    val subscriptions: StateFlow<List<Subscription>> =
        subscriptionRepository.subscriptionsFlow()
            .map { list ->
                val order = listOf(
                    "Manual import", "White Lists",
                    "Whitelist Bypass", "Anti-CRT"
                )
                list.sortedBy { sub ->
                    val idx = order.indexOf(sub.name)
                    // Names outside the list sort last; sortedBy is stable, so they keep their
                    // repository order. Example: [X, Anti-CRT, Manual import] becomes [Manual
                    // import, Anti-CRT, X].
                    if (idx == -1) Int.MAX_VALUE else idx
                }
            }
            .stateIn(scope, SharingStarted.Lazily, emptyList())

    private val _isLoading  = MutableStateFlow(false)
    val  loading:     StateFlow<Boolean>     = _isLoading.asStateFlow()

    private val _pendingSubIds = MutableStateFlow<Set<String>>(emptySet())
    val  pendingIds:  StateFlow<Set<String>> = _pendingSubIds.asStateFlow()
    private val _connectionMutex = Mutex()
    private val _isPinging = MutableStateFlow(false)
    val pinging: StateFlow<Boolean> = _isPinging.asStateFlow()

    private val _pingResult = MutableStateFlow<ConnectionCheckResult?>(null)
    val pingResult: StateFlow<ConnectionCheckResult?> = _pingResult.asStateFlow()

    private val _isChecking = MutableStateFlow(false)
    val isChecking: StateFlow<Boolean> = _isChecking.asStateFlow()

    fun clearPingResult() { _pingResult.value = null }

    fun testConnection() {
        if (_isChecking.value) return
        if (connectionState.value != ConnectionState.CONNECTED) return
        scope.launch {
            _isChecking.value = true
            // The previous result is cleared so it is not shown while the new check runs.
            _pingResult.value = null
            val url = try {
                // If reading the preference throws, a fixed default URL is checked instead.
                preferences.pingUrlFlow().first()
            } catch (_: Exception) {
                "https://www.gstatic.com/generate_204"
            }
            // The check runs on the IO dispatcher so the Main-bound scope is not blocked.
            _pingResult.value = withContext(Dispatchers.IO) {
                urlPing(url)
            }
            _isChecking.value = false
        }
    }

    fun selectConfig(config: VLESSConfig) {
        scope.launch {
            configRepository.setActive(config.name)
            // While connected, choosing a config reconnects with it; otherwise only the selection
            // is stored.
            if (connectionState.value == ConnectionState.CONNECTED) {
                connectQuietly(config)
            }
        }
    }

    fun toggleConnection() {
        val config = selectedConfig.value
        // Any state other than the three listed makes the toggle a no-op.
        when (connectionState.value) {
            ConnectionState.CONNECTED ->
                if (!VpnController.isDisconnecting()) VpnController.disconnect()

            ConnectionState.ERROR ->
                if (config != null) connect(config)

            ConnectionState.DISCONNECTED ->
                if (config != null) connect(config)

            else -> Unit
        }
    }

    // Asks cmd for the 8.3 short form of a path; falls back to the path itself.
    private fun toShortPath(path: String): String {
        // A quote would close the quoted argument and let the rest run as commands.
        if (path.contains('"')) return path
        return try {
            val process = ProcessBuilder(
                "cmd", "/c", "for %I in (\"$path\") do @echo %~sI"
            )
                .redirectErrorStream(true)
                .start()
            val result = process.inputStream.bufferedReader()
                .readText().trim()
            // readText() has already waited for the output stream to close, so this limit only
            // bounds the wait for the process to exit.
            process.waitFor(3, java.util.concurrent.TimeUnit.SECONDS)
            // Output that still contains "%" means cmd echoed the loop text without expanding it,
            // so the original path is kept.
            if (result.isNotBlank() && !result.contains("%")) result
            else path
        } catch (e: Exception) {
            path
        }
    }
}
