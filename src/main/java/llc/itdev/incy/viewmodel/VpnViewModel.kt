/*
 * Holds the screen-facing VPN client state: it mirrors the shared VpnController state, exposes
 * repository data as StateFlows, and turns user actions into coroutines on one main-thread scope.
 * Connecting runs prepareConfig on the IO dispatcher. prepareConfig calls buildState to snapshot
 * preferences into a CoreConfig, resolves the routing profile and geo assets, and produces the
 * core JSON that connect or connectQuietly passes to VpnController.start. Latency tests go through
 * testConfigs or testConfig, which reset stored results, mark ids in busyIds, measure on IO and
 * write the results back through ConfigRepository. Subscription refreshes can chain into group
 * tests, and the busy and refreshing flags turn away overlapping calls.
 */
package llc.itdev.incy.viewmodel

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.data.subscription.ConfigRepository
import llc.itdev.incy.data.subscription.ConfigStore
import llc.itdev.incy.data.subscription.RoutingRepository
import llc.itdev.incy.data.subscription.SubscriptionRepository
import llc.itdev.incy.domain.model.ConnectionMode
import llc.itdev.incy.domain.model.ConnectionState
import llc.itdev.incy.domain.model.ConnectionStats
import llc.itdev.incy.domain.model.CoreConfig
import llc.itdev.incy.domain.model.RoutingProfile
import llc.itdev.incy.domain.model.Subscription
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.platform.AppPlatform
import llc.itdev.incy.service.AppLog
import llc.itdev.incy.service.ConfigParser
import llc.itdev.incy.service.ConnectionMonitor
import llc.itdev.incy.service.ConnectionService
import llc.itdev.incy.service.PingService
import llc.itdev.incy.service.VpnController
import llc.itdev.incy.core.PingRunner

/**
 * Takes its repositories, preferences and services from the caller. routingRepository is typed as
 * ConfigStore and supplies routing profiles, geo directories and the domain strategy used when
 * building connections.
 */
class VpnViewModel(
    internal val configRepository:      ConfigRepository,
    private val subscriptionRepository: SubscriptionRepository,
    private val routingRepository:      ConfigStore,
    internal val preferences:           PreferencesManager,
    private val connectionMonitor:      ConnectionMonitor,
    private val connectionService:      ConnectionService
) {

    /**
     * Every launch in this class runs here on the main dispatcher, and heavy steps switch to
     * Dispatchers.IO with withContext. The SupervisorJob keeps one failed child from cancelling
     * the others.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    // Restores an active config on startup unless the stored one still exists.
    init {
        scope.launch {
            // Reads the stored name once. When it still matches a config, the selection is left as
            // it is and nothing else runs.
            val lastName = preferences.lastConfigNameFlow().first()
            if (lastName != null && configRepository.findByName(lastName) != null) return@launch
            val lastLink = preferences.lastConfigLinkFlow().first()
            // Fallback order is a config whose name equals the stored link, then the first config
            // in the first emitted list. Example: no stored name match, no link and configs [A, B]
            // make A active. With no configs, nothing is set.
            val restored = lastLink?.let { configRepository.findByName(it) }
                ?: configRepository.allConfigs().first().firstOrNull()
            restored?.let { configRepository.setActive(it.name) }
        }
    }

    /**
     * These mirror the VpnController object's flows directly, so every instance of this class
     * reports the same connection, traffic, latency and server name.
     */
    val connectionState: StateFlow<ConnectionState> = VpnController.connectionState
    val trafficStats:    StateFlow<ConnectionStats>  = VpnController.stats
    val pingLatency:     StateFlow<Long?>            = VpnController.latency
    val serverName:      StateFlow<String?>          = VpnController.activeServerName

    /**
     * Lazily starts collecting on the first subscriber and keeps collecting after that. Until
     * then, .value holds the empty list, which pingSelectedGroup, pingSubscription and
     * pingUngrouped read.
     */
    val configs: StateFlow<List<VLESSConfig>> =
        configRepository.allConfigs()
            .stateIn(scope, SharingStarted.Lazily, emptyList())

    /**
     * toggleConnection, refreshSubscriptions and pingSelectedGroup read selectedConfig.value.
     * Because sharing starts lazily, it stays null until the flow has been collected once.
     */
    val selectedConfig: StateFlow<VLESSConfig?> =
        configRepository.selectedConfigFlow()
            .stateIn(scope, SharingStarted.Lazily, null)

    /**
     * flatMapLatest drops the previous subscription's flow whenever the selected config changes,
     * so only the current selection's subscription is emitted. No selection emits null.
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
                // sortedBy is stable. Named entries get their index in order, and every other name
                // shares Int.MAX_VALUE and keeps its original relative order. Example: [Anti-CRT,
                // Foo, Manual import] becomes [Manual import, Anti-CRT, Foo].
                list.sortedBy { sub ->
                    val idx = order.indexOf(sub.name)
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

    fun getSubscriptionRepository(): SubscriptionRepository = subscriptionRepository

    fun clearPingResult() { _pingResult.value = null }

    /**
     * Runs only while connected and not already checking. The stored result is cleared first, so
     * observers see no stale value during the check.
     */
    fun testConnection() {
        if (_isChecking.value) return
        if (connectionState.value != ConnectionState.CONNECTED) return
        // Raised before the launch, so a second call right after this one is turned away.
        _isChecking.value = true
        scope.launch {
            _pingResult.value = null
            // If reading the preference throws, the default URL from PreferencesManager is used
            // instead.
            val url = try {
                preferences.pingUrlFlow().first()
            } catch (_: Exception) {
                PreferencesManager.DEFAULT_PING_URL
            }
            // urlPing runs on the IO dispatcher and its value becomes the new result. The checking
            // flag drops only after that result is stored.
            _pingResult.value = withContext(Dispatchers.IO) {
                urlPing(url)
            }
            _isChecking.value = false
        }
    }

    /**
     * Stores the choice first. It then restarts the tunnel with the new config only when a
     * connection is up; when disconnected, it just changes the selection. connectQuietly itself
     * returns while the controller is busy.
     */
    fun selectConfig(config: VLESSConfig) {
        scope.launch {
            configRepository.setActive(config.name)
            if (connectionState.value == ConnectionState.CONNECTED) {
                connectQuietly(config)
            }
        }
    }

    /**
     * Chooses by current state. CONNECTED disconnects unless a disconnect is already running.
     * ERROR and DISCONNECTED connect with the selected config when there is one. Any other state
     * is ignored, so taps during a transition do nothing.
     */
    fun toggleConnection() {
        val config = selectedConfig.value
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
            // The for loop's %~sI modifier expands the quoted path to its short form. stderr is
            // merged so that a single read collects all output.
            val process = ProcessBuilder(
                "cmd", "/c", "for %I in (\"$path\") do @echo %~sI"
            )
                .redirectErrorStream(true)
                .start()
            val result = process.inputStream.bufferedReader()
                .readText().trim()
            // Output is read to the end before waiting, and the wait is then capped at three
            // seconds.
            process.waitFor(3, java.util.concurrent.TimeUnit.SECONDS)
            // A result still containing % means the variable was not expanded, so the original
            // path is returned. Blank output falls back the same way.
            if (result.isNotBlank() && !result.contains("%")) result
            else path
        } catch (e: Exception) {
            path
        }
    }

    companion object {
        private const val TAG = "VpnVM"

        /**
         * Returns core JSON only for the three proxy-based methods. Any other method, or a parse
         * or build failure, yields null. Example: pingMethod proxy_head with a raw URI returns
         * convertRaw of that URI.
         */
        internal fun xrayJsonFor(config: VLESSConfig, pingMethod: String): String? {
            val methods = listOf(
                "proxy_get",
                "proxy_head",
                "incy",
            )
            if (pingMethod !in methods) return null
            return try {
                val rawUri = config.rawUri
                // A raw URI, when present, is used instead of building from the config's fields.
                if (rawUri != null) ConfigParser.convertRaw(rawUri) else ConfigParser.buildConfig(config)
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * Alias of selectedSubscription; both names read the same StateFlow.
     */
    val activeSubscription: StateFlow<Subscription?> = selectedSubscription

    private val _isRefreshing: MutableStateFlow<Boolean> = MutableStateFlow(false)

    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    /**
     * Eagerly starts collecting at construction, so its value tracks the controller state even
     * with no subscribers.
     */
    val isConnected: StateFlow<Boolean> = connectionState.map { it.isConnected }.stateIn(scope, SharingStarted.Eagerly, false)

    val connectionStats: StateFlow<ConnectionStats> = VpnController.connectionStats

    val connectionDuration: StateFlow<Long> = VpnController.connectionDuration

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    private val _busyIds = MutableStateFlow<Set<String>>(emptySet())
    val busyIds: StateFlow<Set<String>> = _busyIds.asStateFlow()
    /**
     * Hands out the same MutableStateFlow as busyIds, so writes through it change what busyIds
     * observers see.
     */
    internal val testingIds: MutableStateFlow<Set<String>> get() = _busyIds

    private val testMutex = Mutex()

    /**
     * Shared by pingSelectedGroup, pingSubscription and pingUngrouped. It sets busy for the whole
     * run and clears it on both the early exit and the normal exit.
     */
    private suspend fun testConfigs(configs: List<VLESSConfig>) {
        if (configs.isEmpty()) return
        _busy.value = true

        // Configs whose address is skipped get a latency of -1 at once; the rest are reset and tested.
        val (immediate, urlTest) = configs.partition { PingRunner.shouldSkip(it.address) }

        // One batch write: tested ids get null and skipped ids get -1. Example: configs a, b and c
        // with only c skipped write [(a, null), (b, null), (c, -1)].
        configRepository.applyLatencies(
            urlTest.map { it.id to null } + immediate.map { it.id to -1 }
        )

        // When every config was skipped there is nothing to measure, so busy is cleared before
        // returning.
        if (urlTest.isEmpty()) {
            _busy.value = false
            return
        }

        // Replaces the whole busy set with this run's ids rather than adding to it.
        testMutex.withLock { _busyIds.value = urlTest.map { it.id }.toSet() }

        // The timeout setting is in seconds, so 5 becomes 5000 ms.
        val timeoutMs = preferences.latencyTimeout.first() * 1000
        val testMethod = preferences.latencyTestMethod.first()
        val pingUrl = preferences.pingUrl.first()
        val useXray = testMethod in listOf(
            "proxy_get",
            "proxy_head",
            "incy",
        )
        // Proxy-based methods run 8 tests at once; other methods run 10.
        val parallelism = if (useXray) 8 else 10
        // LatencyTestJob is given this view model and runs on the IO dispatcher. busy is cleared
        // only after run returns.
        withContext(Dispatchers.IO) {
            with(LatencyTestJob(urlTest, testMethod, this@VpnViewModel, timeoutMs, parallelism, pingUrl)) { run() }
        }
        _busy.value = false
    }

    /**
     * Updates only the selected config's subscription when it has one, otherwise all
     * subscriptions. While a refresh runs, further calls return at once.
     */
    fun refreshSubscriptions() {
        if (_isRefreshing.value) return
        scope.launch {
            _isRefreshing.value = true
            try {
                val selected = selectedConfig.value
                val subscriptionId = selected?.subscriptionId
                if (subscriptionId != null) {
                    subscriptionRepository.updateSubscription(subscriptionId)
                } else {
                    subscriptionRepository.updateAll()
                }
                // When the setting is on, the selected group is latency-tested through
                // pingSelectedGroup. That method itself returns if a group test is already
                // running.
                if (preferences.autoReconnectOnUpdate.first()) pingSelectedGroup()
            } catch (e: Exception) {
                // A failed update is ignored; the flag is reset below.
            }
            _isRefreshing.value = false
        }
    }

    /** Downloads one subscription again (then re-tests it when the setting asks for it). */
    fun refreshSubscription(id: String) {
        // Shares the refreshing flag with refreshSubscriptions, so either refresh blocks the other
        // until it finishes.
        if (_isRefreshing.value) return
        scope.launch {
            _isRefreshing.value = true
            try {
                subscriptionRepository.updateSubscription(id)
                // pingSubscription tests only this subscription's configs, read from the configs
                // flow's current value.
                if (preferences.autoReconnectOnUpdate.first()) pingSubscription(id)
            } catch (e: Exception) {
                // A failed update is ignored; the flag is reset below.
            }
            _isRefreshing.value = false
        }
    }


    private val knownAddresses: MutableStateFlow<Set<String>> = MutableStateFlow(emptySet())

    internal val mutex = Mutex()

    private val isCheckingConnection: MutableStateFlow<Boolean> = MutableStateFlow(false)

    private val connectionCheckResult: MutableStateFlow<ConnectionCheckResult?> = MutableStateFlow(null)

    private val isUpdating: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * Holds the outcome that testConnection publishes through pingResult.
     */
    data class ConnectionCheckResult(
        val success: Boolean,
        val latencyMs: Int?,
        val error: String?
    )

    /**
     * connect and connectQuietly use this to turn server and remote addresses into literal IPv4
     * addresses for VpnController.start. Null, blank and non-IPv4 hosts are dropped. Duplicates
     * are removed, so equal server and remote addresses count once.
     */
    private fun extractIpAddresses(vararg hosts: String?): List<String> {
        return hosts.mapNotNull { host ->
            val cleaned = host?.takeIf { it.isNotBlank() }?.trim()

            // Сначала проверяем, если это уже чистый IP-адрес
            // (явное совпадение по целой строке).
            val exactIpRegex = Regex("^\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}$")
            if (cleaned != null && exactIpRegex.matches(cleaned)) return@mapNotNull cleaned

            // Отбрасываем схему (всё до "//"), если она есть, и путь после '/'.
            val hostAndPort = if (cleaned != null && cleaned.contains("//")) {
                cleaned.substringAfter("//")
            } else {
                cleaned
            }
            val hostAndPortClean = hostAndPort?.substringBefore("/")

            // Извлекаем хост, обрезая порт (по первому двоеточию)
            val hostOnly = hostAndPortClean?.substringBefore(":")
            // Only the shape is checked: four groups of one to three digits. IPv6 text never
            // matches.
            val ipRegex = Regex("^\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}$")
            if (hostOnly != null && ipRegex.matches(hostOnly)) hostOnly else null
        }.distinct()
    }

    /**
     * Snapshots the current preferences into one CoreConfig. Each call reads the settings anew, so
     * changes take effect on the next connection that calls it.
     */
    private suspend fun buildState(): CoreConfig {
        // On Windows the log path is rebuilt from the shortened form of its folder,
        // unless shortening yields a blank path.
        var logPath = llc.itdev.incy.platform.AppPlatform.logFile.absolutePath
        if (llc.itdev.incy.platform.PlatformInfo.isWindows()) {
            val logFolder = llc.itdev.incy.platform.AppPlatform.logFile.parentFile?.also { it.mkdirs() }
                // Example: a folder that shortens to C:\PROGRA~1\App gives C:\PROGRA~1\App\
                // followed by the log file's name. When shortening fails, toShortPath returns its
                // input, so the long folder is kept.
                val folder = toShortPath(logFolder?.absolutePath ?: "")
                if (folder.isNotBlank())
                    logPath = "$folder\\" + llc.itdev.incy.platform.AppPlatform.logFile.name
        }

        val domainStrategy = routingRepository.domainStrategy()

        // The outbound interface is detected only in TUN mode; every other mode leaves it null.
        val currentMode = llc.itdev.incy.domain.model.ConnectionMode.fromValue(preferences.connectionMode().first())
        val outboundInterface = if (currentMode == llc.itdev.incy.domain.model.ConnectionMode.TUN) {
            llc.itdev.incy.platform.PlatformInfo.detectActiveNetworkInterface()
        } else null
        // Windows and macOS print the chosen interface, or why none was chosen, to stderr.
        if (llc.itdev.incy.platform.PlatformInfo.isWindows() || llc.itdev.incy.platform.PlatformInfo.isMac()) {
            if (currentMode == llc.itdev.incy.domain.model.ConnectionMode.TUN)
                System.err.println("[VpnVM] outboundInterface=${outboundInterface ?: "NULL (routing loop risk!)"}")
            else
                System.err.println("[VpnVM] outboundInterface=null (skipped — ${currentMode} mode, no TUN loop)")
        }
        // Linux in TUN mode uses local DNS port 8888; otherwise 0
        val localDnsPort = if (llc.itdev.incy.platform.PlatformInfo.isLinux() && currentMode == llc.itdev.incy.domain.model.ConnectionMode.TUN) 8888 else 0
        val measurePing = preferences.measurePing().first()
        val measureSpeed = preferences.measureSpeed().first()
        val measureSpeedNow = preferences.measureSpeedNow().first()
        // The ping result is only fetched when one of these two settings is on
        val pingResult = if (measurePing || measureSpeedNow) {
            connectionService.fetchPingResult()
        } else null
        return CoreConfig(
            subscriptionFetchTimeout = preferences.subscriptionFetchTimeout().first(),
            subscriptionAutoUpdateInterval = preferences.subscriptionAutoUpdateInterval().first(),
                subscriptionDeleteHidden = preferences.subscriptionDeleteHidden().first(),
                subscriptionChangeUserAgent = preferences.subscriptionChangeUserAgent().first(),
                subscriptionExpirationDate = preferences.subscriptionExpirationDate().first(),
                    subscriptionTrafficUsed = preferences.subscriptionTrafficUsed().first(),
                    subscriptionTrafficTotal = preferences.subscriptionTrafficTotal().first(),
                subscriptionSupportUrl = preferences.subscriptionSupportUrl().first(),
                subscriptionWebPageUrl = preferences.subscriptionWebPageUrl().first(),
                subscriptionInfoColor = preferences.subscriptionInfoColor().first(),
                subscriptionUrlBackgroundColor = preferences.subscriptionUrlBackgroundColor().first(),
                subscriptionUrlTextColor = preferences.subscriptionUrlTextColor().first(),
                subscriptionProgressBarColor = preferences.subscriptionProgressBarColor().first(),
                subscriptionReceive = preferences.subscriptionReceive().first(),
                transportMtu = preferences.transportMtu().first(),
            transportScMaxEachPostBytes = preferences.transportScMaxEachPostBytes().first(),
            transportScMinPostsIntervalMs = preferences.transportScMinPostsIntervalMs().first(),
                transportScMaxBufferedPosts = preferences.transportScMaxBufferedPosts().first(),
                transportScStreamUpServerSecs = preferences.transportScStreamUpServerSecs().first(),
                transportMultiplexing = preferences.transportMultiplexing().first(),
                transportTcpKeepAliveInterval = preferences.transportTcpKeepAliveInterval().first(),
                logFilePath = logPath,
                domainStrategy = domainStrategy,
            bypassLan = preferences.bypassLan().first(),
                bypassIran = preferences.bypassIran().first(),
                bypassChina = preferences.bypassChina().first(),
                regionChoice = preferences.regionChoice().first(),
                bypassAds = preferences.bypassAds().first(),
                tunStack = preferences.tunStack().first(),
                sniffingEnabled = preferences.sniffingEnabled().first(),
                bypassLocal = preferences.bypassLocal().first(),
                outboundInterface = outboundInterface,
                localDnsPort = localDnsPort,
                enableLogging = preferences.enableLogging().first(),
                apiPort = preferences.apiPort().first(),
            loggingLevel = preferences.loggingLevel().first(),
            measurePing = measurePing,
            pingResultFirst = pingResult?.first,
            pingResultSecond = pingResult?.second,
            measureSpeed = measureSpeed,
            measureSpeedNow = measureSpeedNow,
            downloadSpeed = preferences.downloadSpeed().first(),
            // The Connection, Tunnel and per-app pages' settings (SettingsViewModel).
            socksAuth = preferences.socksAuth.flow.value,
            socksUsername = preferences.socksUsername.flow.value,
            socksPassword = preferences.socksPassword.flow.value,
            udpBlock = preferences.udpBlock.flow.value,
            httpProxyAuth = preferences.httpProxyAuth.flow.value,
            enableMux = preferences.multiplexingSetting.flow.value,
            muxConcurrency = preferences.muxConcurrency.flow.value,
            xudpConcurrency = preferences.xudpConcurrency.flow.value,
            xudpProxyUdp443 = preferences.xudpProxyUdp443.flow.value,
            fragment = with(preferences) { if (!fragmentationEnabled.flow.value) emptyMap() else
                mapOf("packets" to fragmentPackets.flow.value, "length" to fragmentLength.flow.value, "interval" to fragmentInterval.flow.value) },
            noise = with(preferences) { if (!fragmentationEnabled.flow.value || !noisesEnabled.flow.value) emptyMap() else
                mapOf("type" to noiseType.flow.value, "packet" to noisePacket.flow.value, "delay" to noiseDelay.flow.value) },
            // Custom DNS when on, else the VPN DNS in TUN mode; none leaves the routing profile's DNS.
            dnsServers = with(preferences) { if (dnsEnabled.flow.value) listOf(primaryDns.flow.value, secondaryDns.flow.value)
                else if (currentMode == ConnectionMode.TUN) vpnDns.flow.value.split(',') else emptyList() }.map { it.trim() }.filter { it.isNotEmpty() },
            dnsTunnelEnabled = preferences.dnsEnabled.flow.value,
            dnsMode = when (preferences.ipVersion.flow.value) { "ipv4" -> "UseIPv4"; "ipv6" -> "UseIPv6"; else -> "" },
            perAppEnabled = preferences.proxyApps.flow.value.isNotEmpty(),
            perAppMode = if (preferences.proxyMode.flow.value == "proxy") "include" else "exclude",
            perAppExcludedPackages = preferences.proxyApps.flow.value.takeIf { preferences.proxyMode.flow.value != "proxy" }.orEmpty(),
            perAppIncludedPackages = preferences.proxyApps.flow.value.takeIf { preferences.proxyMode.flow.value == "proxy" }.orEmpty(),
        )
    }

    // ==================== Connect/Disconnect ====================

    internal suspend fun prepareConfig(
        config: VLESSConfig
    ): Triple<String, ConnectionMode, CoreConfig> {
        // Build the core settings for this connection
        val state = buildState()

        // Ensure default GeoIP/GeoSite files are present
        try {
            // A failure here is only logged, and preparation continues with whatever geo files
            // exist.
            routingRepository.ensureDefaultGeoFiles()
        } catch (e: Exception) {
            AppLog.warn(TAG, "ensureDefaultGeoFiles failed: ${e.message}")
        }

        // Find the subscription the config belongs to
        val subId = config.subscriptionId
        // The subscription is found by scanning the first emitted list. A config without a
        // subscription id, or an id with no match, leaves sub null.
        val sub = if (subId != null) {
            subscriptionRepository.subscriptions.first().find { it.id == subId }
        } else null

        // Load the subscription's routing profile and, if routing profiles are enabled, the global one
        val routingProfilesEnabled = preferences.routingProfilesEnabled.first()
        // A subscription's own profile is loaded whether or not routing profiles are enabled. The
        // global profile is loaded only when they are.
        val matchedProfile = sub?.routingProfileId
        val subRoutingProfile: RoutingProfile? = if (matchedProfile != null) routingRepository.getProfile(matchedProfile) else null
        val globalProfile: RoutingProfile? = if (routingProfilesEnabled) routingRepository.selectedProfile.first() else null

        // Full configs use the subscription's routing profile, other configs the global one
        val effectiveRoutingProfile = if (config.fullConfigJson != null) subRoutingProfile else globalProfile

        // Apply geo assets for the effective routing profile
        applyGeoAssets(config, effectiveRoutingProfile, sub)

        // Load tunnel mode from preferences
        val tunnelMode = preferences.tunnelMode.first()
        var connectionMode = ConnectionMode.fromValue(tunnelMode)

        val effectiveTunnelMode = connectionMode

        // In system proxy mode the outbound interface is kept only when interface binding is fully set up
        val outboundInterfaceName = state.outboundInterfaceName
        // In system proxy mode the interface is kept only when binding is enabled, has addresses
        // and has an interface name.
        val hasRealInterface = state.interfaceBindingEnabled && state.interfaceAddresses.isNotEmpty() && outboundInterfaceName != null
        // Changes go through copy, so the state from buildState stays unchanged. The adjusted copy
        // is what both the JSON builder and the caller receive.
        var stateBase = if (effectiveTunnelMode == ConnectionMode.SYSTEM_PROXY) {
            // SOCKS5 auth and interface bypass are turned off in system proxy mode
            AppLog.info(TAG, "SYSTEM_PROXY mode: disabling SOCKS5 auth, keepInterface=$hasRealInterface (${outboundInterfaceName})")
            state.copy(
                socksAuth = false,
                socksUsername = null,
                socksPassword = null,
                bypassVpnInterface = false,
                outboundInterfaceName = if (hasRealInterface) outboundInterfaceName else null
            )
        } else if (effectiveTunnelMode != ConnectionMode.TUN) {
            // Any non-TUN mode disables interface bypass
            state.copy(
                bypassVpnInterface = false,
                outboundInterfaceName = null
            )
        } else {
            state
        }

        // The subscription's premium settings feed only the built-config path; full configs are
        // patched without them.
        val dnsSettings = sub?.config?.premiumSettings

        // Full configs are patched only when the subscription's routing profile has rules
        val hasProfileRules = config.fullConfigJson != null && subRoutingProfile != null &&
            (subRoutingProfile.directRules.isNotBlank() || subRoutingProfile.proxyRules.isNotBlank())

        // Raw-config mode: use the full config JSON directly with minimal patching,
        // otherwise build config from VLESSConfig fields
        val configJson = config.fullConfigJson?.let {
            // Patching gets the adjusted state's ports, DNS and interface fields. The whole state
            // is passed only when LAN bypass is on, otherwise null.
            ConfigParser.patchFullConfig(
                it,
                socksPort = stateBase.socksPort,
                socksListenAddress = stateBase.socksListenAddress,
                routingProfile = effectiveRoutingProfile,
                enableMux = stateBase.enableMux,
                outboundInterfaceName = stateBase.outboundInterfaceName,
                httpInboundPort = stateBase.httpInboundPort,
                localDnsPort = stateBase.localDnsPort,
                dnsMode = stateBase.dnsMode,
                dnsServers = stateBase.dnsServers,
                fakeDnsEnabled = stateBase.fakeDnsEnabled,
                routeOnlyDnsEnabled = stateBase.routeOnlyDnsEnabled,
                applyProfileRules = hasProfileRules,
                bypassLan = stateBase.bypassLan,
                state = if (stateBase.bypassLan) stateBase else null,
                interfaceBindingEnabled = stateBase.interfaceBindingEnabled,
                interfaceBindingMode = stateBase.interfaceBindingMode,
                interfaceAddresses = stateBase.interfaceAddresses
            )
        } ?: ConfigParser.buildConfig(config, effectiveRoutingProfile,
            stateBase, dnsSettings)

        // Diagnostic: log the effective routing decisions
        System.err.println("[VpnVM] === Routing diagnostics ===")
        System.err.println("[VpnVM] routingProfilesEnabled=$routingProfilesEnabled")
        System.err.println("[VpnVM] routingProfile=${effectiveRoutingProfile?.name ?: "null"}")
        System.err.println("[VpnVM] globalProxy=${effectiveRoutingProfile?.globalProxy ?: "N/A (no profile)"}")
        System.err.println("[VpnVM] effectiveTunnelMode=${effectiveTunnelMode}")
        System.err.println("[VpnVM] outboundInterface=${stateBase.outboundInterfaceName ?: "null"}")
        System.err.println("[VpnVM] isFullConfig=${config.fullConfigJson != null}")
        // Log routing rules for diagnostics
        try {
            // The JSON is parsed again only to print its rules, and any parse error is swallowed
            // so this logging cannot stop the connection. Example: a rule with outboundTag direct
            // and ip [geoip:private] prints rule[0]: →direct ip=[geoip:private].
            val jsonObj = org.json.JSONObject(configJson)
            val routing = jsonObj.optJSONObject("routing")
            val rules = routing?.optJSONArray("rules")
            System.err.println("[VpnVM] routing rules count: ${rules?.length() ?: 0}")
            if (rules != null) {
                for (i in 0 until rules.length()) {
                    val rule = rules.getJSONObject(i)
                    val tag = rule.optString("outboundTag", "?")
                    val dom = rule.optJSONArray("domain")?.let { arr -> (0 until arr.length()).map { arr.getString(it) } }
                    val ip = rule.optJSONArray("ip")?.let { arr -> (0 until arr.length()).map { arr.getString(it) } }
                    val net = rule.optString("network", "")
                    val port = rule.optString("port", "")
                    val inbound = rule.optJSONArray("inboundTag")?.let { arr -> (0 until arr.length()).map { arr.getString(it) } }
                    val criteria = buildList {
                        if (inbound != null) add("inboundTag=$inbound")
                        if (dom != null) add("domain=$dom")
                        if (ip != null) add("ip=$ip")
                        if (net.isNotEmpty()) add("network=$net")
                        if (port.isNotEmpty()) add("port=$port")
                    }
                    System.err.println("[VpnVM]   rule[$i]: →$tag ${criteria.joinToString(", ")}")
                }
            }
        } catch (e: Exception) {}
        System.err.println("[VpnVM] === End routing diagnostics ===")

        // The mode returned is the tunnel mode read above. The third element is the adjusted
        // state, not the raw buildState result.
        return Triple(configJson, connectionMode, stateBase)
    }

    /**
     * Ignored while the controller reports busy. markConnecting runs before the coroutine starts,
     * so the state changes at once.
     */
    fun connect(config: VLESSConfig) {
        if (VpnController.isBusy()) return

        AppLog.i("VpnVM", "connect() called: ${config.name} (${config.address})")
        VpnController.markConnecting()

        scope.launch {
            try {
                // Config preparation does file and network work, so it runs on IO and returns to
                // the main dispatcher before start.
                val (configJson, tunnelMode, settings) = withContext(Dispatchers.IO) { prepareConfig(config) }

                AppLog.i("VpnVM", "Config built, tunnelMode=$tunnelMode, starting VpnServiceManager...")

                try {
                    // The final JSON is written to the cache directory as xray-config.json. A
                    // write failure is ignored and does not stop the connection.
                    val debugFile = File(AppPlatform.cacheDir, "xray-config.json")
                    debugFile.writeText(configJson)
                } catch (_: Exception) {}

                VpnController.start(
                    config,
                    configJson,
                    tunnelMode,
                    settings.perAppEnabled,
                    settings.perAppMode,
                    settings.perAppExcludedPackages,
                    settings.perAppIncludedPackages,
                    settings.tunStack,
                    settings.localNetworkAccess,
                    settings.dnsTunnelEnabled,
                    extractIpAddresses(settings.serverAddress, settings.remoteAddress),
                    settings.dnsServers,
                    settings.domainSniffing
                )

                // These bookkeeping writes run only after start returns without throwing.
                configRepository.markLastUsed(config.id)
                preferences.setSelectedConfigId(config.id)
                configRepository.recordConnection(config.id)
            } catch (e: Exception) {
                // Any failure in preparation, start or bookkeeping becomes an error state carrying
                // the exception message.
                AppLog.e("VpnVM", "connect() failed: ${e.message}")
                VpnController.setError("Connection failed: ${e.message}")
            }
        }
    }

    // Starts the tunnel without logging, error reporting or saving the selection.
    fun connectQuietly(config: VLESSConfig) {
        // Unlike connect, it does not call markConnecting and has no try block, and its start call
        // ends at dnsServers.
        if (VpnController.isBusy()) return

        scope.launch {
            val (configJson, tunnelMode, settings) = withContext(Dispatchers.IO) { prepareConfig(config) }

            VpnController.start(
                config,
                configJson,
                tunnelMode,
                settings.perAppEnabled,
                settings.perAppMode,
                settings.perAppExcludedPackages,
                settings.perAppIncludedPackages,
                settings.tunStack,
                settings.localNetworkAccess,
                settings.dnsTunnelEnabled,
                extractIpAddresses(settings.serverAddress, settings.remoteAddress),
                settings.dnsServers
            )
        }
    }

    // Downloads missing profile geo files, then points the core at the geo directory to use.
    private suspend fun applyGeoAssets(config: VLESSConfig, profile: RoutingProfile?, subscription: Subscription?) {
        // Profile geo files count as present when either geoip.dat or geosite.dat exists in the
        // profile's directory. Without a profile they count as absent.
        val hasGeoFiles = profile?.let {
            val geoDir = routingRepository.getGeoDir(it)
            File(geoDir, "geoip.dat").exists() || File(geoDir, "geosite.dat").exists()
        } ?: false
        val hasManualGeoUrls = profile?.let { it.geoIpUrl.isNotBlank() || it.geoSiteUrl.isNotBlank() } ?: false

        // A download happens only for a profile that has a manual URL but neither file yet. A
        // failure is logged, and the directory choice below still runs.
        if (profile != null && hasManualGeoUrls && !hasGeoFiles) {
            try {
                AppLog.i("VpnVM", "Downloading custom geo for profile: ${profile.name}")
                routingRepository.downloadGeoFiles(profile)
            } catch (e: Exception) {
                AppLog.w("VpnVM", "Profile geo download failed: ${e.message}")
            }
        }

        val subProfile = subscription?.routingProfileId?.let { routingRepository.getProfile(it) }
        // Configs from a subscription use that subscription's profile, and only when it has a geo
        // URL. Configs without a subscription use the profile passed in.
        val geoProfile = if (config.subscriptionId != null) {
            subProfile
                ?.takeIf { it.geoIpUrl.isNotBlank() || it.geoSiteUrl.isNotBlank() }
        } else {
            profile
        }
        val hasProfileGeoUrls = geoProfile?.let {
            it.geoIpUrl.isNotBlank() || it.geoSiteUrl.isNotBlank()
        } ?: false
        // Example: a config without a subscription and with a non-null profile always applies geo.
        // A subscription config whose profile has no geo URLs sets the path to null.
        val shouldApplyGeo = geoProfile != null && (config.subscriptionId == null || hasProfileGeoUrls)
        if (shouldApplyGeo) {
            val geoDir = routingRepository.getGeoDir(geoProfile!!)
            // The profile's directory is used when it holds either file; otherwise the
            // repository's fallback directory for that profile is used.
            val activeGeoDir = if (geoDir.exists() && (File(geoDir, "geoip.dat").exists() || File(geoDir, "geosite.dat").exists())) {
                geoDir
            } else {
                routingRepository.getFallbackGeoDir(geoProfile)
            }
            AppPlatform.setActiveProfileGeoPath(activeGeoDir.absolutePath)
        } else {
            AppPlatform.setActiveProfileGeoPath(null)
        }
        // Errors from refresh are ignored, so geo setup never fails the connection.
        try { connectionMonitor.refresh() } catch (_: Exception) {}
    }

    /**
     * Passes PingService the core JSON from xrayJsonFor, which is null for methods other than the
     * three proxy-based ones.
     */
    private val ping = object {
        fun run(config: VLESSConfig, timeoutMs: Int, testMode: String, viewModel: VpnViewModel, testUrl: String): Int? =
            PingService.measure(config, timeoutMs, testMode, xrayJsonFor(config, testMode), testUrl)
    }

    /**
     * Tests one config without checking or setting busy, so it runs alongside group tests. The id
     * is added to busyIds under mutex and removed again once the result is stored.
     */
    fun testConfig(config: VLESSConfig) {
        scope.launch {
            configRepository.updatePingResult(config.id, null)
            mutex.withLock { _busyIds.value = _busyIds.value + config.id }
            // The setting is in seconds, so 3 becomes 3000 ms.
            val timeoutMs = preferences.testTimeoutSeconds.first() * 1000
            val testMode = preferences.testMode.first()
            val testUrl = preferences.testUrl.first()
            val result = withContext(Dispatchers.IO) {
                ping.run(
                    config = config,
                    timeoutMs = timeoutMs,
                    testMode = testMode,
                    viewModel = this@VpnViewModel,
                    testUrl = testUrl
                )
            }
            // A missing measurement is stored as -1, the same value skipped configs get in
            // testConfigs.
            configRepository.updatePingResult(config.id, result ?: -1)
            mutex.withLock { _busyIds.value = _busyIds.value - config.id }
        }
    }


    /**
     * Returns while a group test runs. Configs come from configs.value, so a configs flow that has
     * not been collected yet gives an empty list.
     */
    fun pingSelectedGroup() {
        if (busy.value) return
        scope.launch {
            val selected = selectedConfig.value
            val selectedId = selected?.subscriptionId
            // With a subscription, every config of that subscription is tested. Example: with
            // nothing selected and three configs listed, all three are tested.
            val toPing = if (selectedId != null) {
                configs.value.filter { it.subscriptionId == selectedId }
            } else {
                // Without a subscription: only the selected config, or all configs when none is selected
                listOfNotNull(selected)
                    .ifEmpty { configs.value }
            }
            testConfigs(toPing)
        }
    }


    /** Tests the latency of one subscription's servers. */
    fun pingSubscription(id: String) {
        // Returns while a group test runs. An id with no configs makes testConfigs return at once.
        if (busy.value) return
        scope.launch {
            val toPing = configs.value.filter { it.subscriptionId == id }
            testConfigs(toPing)
        }
    }


    /** Tests the latency of the servers without a subscription. */
    fun pingUngrouped() {
        // Same guard as the other group tests; it tests only the configs whose subscriptionId is
        // null.
        if (busy.value) return
        scope.launch {
            val toPing = configs.value.filter { it.subscriptionId == null }
            testConfigs(toPing)
        }
    }

    /** Servers without a subscription have no list to download: this updates the subscriptions. */
    fun refreshUngrouped() = refreshSubscriptions()
}
