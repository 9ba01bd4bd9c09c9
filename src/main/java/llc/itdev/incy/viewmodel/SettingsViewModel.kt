/*
 * Exposes the settings screens' values as PreferencesManager setting flows, with setters that each
 * write one preference straight away. A few setters do more: the log level also updates LogFilter,
 * enabling SOCKS auth can create random credentials, and several names are aliases for the same
 * preference. The cloud sync status flows and the subscription are constant flows that nothing
 * here updates. The companion reports whether a TUN device can be used on the current OS.
 */
package llc.itdev.incy.viewmodel

import java.io.File
import java.security.SecureRandom
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.domain.model.ConnectionMode
import llc.itdev.incy.domain.model.Subscription
import llc.itdev.incy.platform.PlatformInfo
import llc.itdev.incy.presentation.theme.AppThemeMode
import llc.itdev.incy.service.LogFilter
import llc.itdev.incy.service.LogFilter.LogLevel

/**
 * The settings screens' state. Every setting lives in [preferences] (written at once, read live);
 * the screens read the flows here or the `PreferencesManager.Setting` flows the caller passes down.
 */
class SettingsViewModel(val preferences: PreferencesManager) {
    private val p = preferences

    init {
        // Applies the stored level to LogFilter when the view model is created, so logging follows
        // the saved choice before any setLogLevel call.
        LogFilter.setLevel(LogLevel.fromString(p.loggingLevelSetting.flow.value))
    }

    // Theme: the root screen picks AppColors.forTheme(themeMode)
    val themeMode: StateFlow<AppThemeMode> get() = p.themeMode.flow
    /**
     * Only DARK or LIGHT is written here: true gives DARK and false gives LIGHT.
     */
    fun setDarkThemeEnabled(enabled: Boolean) = p.themeMode.set(if (enabled) AppThemeMode.DARK else AppThemeMode.LIGHT)
    fun selectedThemeFlow(): StateFlow<String> = p.template.flow
    /**
     * The template is stored apart from themeMode, and setting one leaves the other unchanged.
     */
    fun setTheme(template: String) = p.template.set(template)
    fun sliderValueFlow(): StateFlow<Int> = p.sliderLevel.flow
    fun setSliderLevel(level: Int) = p.sliderLevel.set(level)
    fun hapticEnabledFlow(): StateFlow<Boolean> = p.hapticFeedback.flow
    fun setHapticFeedback(enabled: Boolean) = p.hapticFeedback.set(enabled)
    fun setLanguage(code: String) = p.language.set(code)
    /**
     * Same preference as setLanguage.
     */
    fun selectOption(code: String) = p.language.set(code)
    fun selectAppIcon(id: String) = p.appIcon.set(id)
    /**
     * Same preference as selectAppIcon.
     */
    fun selectIcon(id: String) = p.appIcon.set(id)

    // Main settings list
    fun setPingEnabled(enabled: Boolean) = p.pingEnabled.set(enabled)
    /** The ping count (samples per server), one of PreferencesManager.AVAILABLE_PING_COUNTS. */
    fun setPingCount(count: Int) = p.pingCount.set(count)
    fun setStatisticsEnabled(enabled: Boolean) = p.statisticsEnabled.set(enabled)
    fun setAutoUpdateEnabled(enabled: Boolean) = p.autoUpdateEnabled.set(enabled)
    fun setBatteryOptimization(enabled: Boolean) = p.batteryOptimization.set(enabled)
    fun setVerboseLogging(enabled: Boolean) = p.verboseLogging.set(enabled)
    /**
     * Stored in logInterval as given; the unit comes only from the parameter name.
     */
    fun setSelectedInterval(minutes: Int) = p.logInterval.set(minutes)
    fun setFirstToggle(enabled: Boolean) = p.firstToggle.set(enabled)
    fun setSecondToggle(enabled: Boolean) = p.secondToggle.set(enabled)
    fun setThirdToggle(enabled: Boolean) = p.thirdToggle.set(enabled)
    fun setFourthToggle(enabled: Boolean) = p.fourthToggle.set(enabled)
    fun setConfirmed(confirmed: Boolean) = p.confirmed.set(confirmed)
    fun setFilterEnabled(enabled: Boolean) = p.filterEnabled.set(enabled)
    /**
     * Stored in checkInterval as given; unlike setSelectedInterval, the parameter is named in
     * seconds.
     */
    fun updateInterval(seconds: Int) = p.checkInterval.set(seconds)
    fun updateChunkSize(size: Int) = p.chunkSize.set(size)
    fun updateLimit(limit: Int) = p.limit.set(limit)

    // Ping
    val pingMethod: StateFlow<String> get() = p.pingMethodSetting.flow
    fun selectPingMethod(method: String) = p.pingMethodSetting.set(method)
    /**
     * Stored as given, with no range check here.
     */
    fun setPingTimeout(seconds: Int) = p.pingTimeoutSetting.set(seconds)
    fun pingUrlFlow(): StateFlow<String> = p.pingUrlSetting.flow
    fun setPingUrl(url: String) = p.pingUrlSetting.set(url)
    fun pingDisplayMode(): StateFlow<String> = p.pingDisplayMode.flow
    fun setPingDisplayMode(mode: String) = p.pingDisplayMode.set(mode)

    // Logs: the stored level is also the level LogFilter writes at
    fun logFlow(): StateFlow<String> = p.loggingLevelSetting.flow
    /**
     * Parses first, then updates LogFilter and stores the parsed level's code rather than the raw
     * input, so the stored value and the active level always agree.
     */
    fun setLogLevel(code: String) = LogLevel.fromString(code).let { LogFilter.setLevel(it); p.loggingLevelSetting.set(it.code) }
    /**
     * Alias of setLogLevel.
     */
    fun setLogLevelCode(code: String) = setLogLevel(code)
    fun setLogEnabled(enabled: Boolean) = p.enableLoggingSetting.set(enabled)

    // Connection
    /** The tunnel mode the VPN view model connects with. */
    fun setMode(mode: ConnectionMode) = p.tunnelModeSetting.set(mode.value)
    fun setProxyEnabled(enabled: Boolean) = p.proxyEnabled.set(enabled)
    fun setDnsEnabled(enabled: Boolean) = p.dnsEnabled.set(enabled)
    fun setTunOptionEnabled(enabled: Boolean) = p.tunOptionEnabled.set(enabled)
    fun setAutoStart(enabled: Boolean) = p.autoStart.set(enabled)
    fun setIpv6Enabled(enabled: Boolean) = p.ipv6Enabled.set(enabled)
    fun setNotificationsEnabled(enabled: Boolean) = p.notificationsEnabled.set(enabled)
    fun hostInputFlow(): StateFlow<String> = p.hostInput.flow
    fun setHostInput(host: String) = p.hostInput.set(host)
    fun setPrimaryDns(dns: String) = p.primaryDns.set(dns)
    fun setSecondaryDns(dns: String) = p.secondaryDns.set(dns)
    /** VPN DNS servers, "a,b". */
    fun setVpnDns(servers: String) = p.vpnDns.set(servers)
    fun setIpVersion(version: String) = p.ipVersion.set(version)

    // SOCKS5 inbound auth; turning it on without credentials makes new ones
    fun updateSocksAuth(enabled: Boolean) {
        p.socksAuth.set(enabled)
        // New credentials are made only when the username is empty. An existing pair is kept, and
        // turning auth off leaves both stored.
        if (enabled && p.socksUsername.flow.value.isEmpty()) resetSocksCredentials()
    }
    fun resetSocksCredentials() {
        // Writes an 8-character username and a 16-character password, each character drawn from
        // LETTERS.
        p.socksUsername.set(randomText(8))
        p.socksPassword.set(randomText(16))
    }
    fun updateUdpBlock(enabled: Boolean) = p.udpBlock.set(enabled)
    fun updateHttpProxyAuth(enabled: Boolean) = p.httpProxyAuth.set(enabled)

    // Per-app proxy: one list of executable paths, proxied ("proxy") or bypassed ("bypass")
    fun setProxyMode(mode: String) = p.proxyMode.set(mode)
    /**
     * setSelectedAppPaths, setAppPaths and setSelectedItems all replace the same proxyApps list.
     */
    fun setSelectedAppPaths(paths: List<String>) = p.proxyApps.set(paths)
    fun setAppPaths(paths: List<String>) = p.proxyApps.set(paths)
    fun setSelectedItems(paths: List<String>) = p.proxyApps.set(paths)

    // Tunnel
    fun setSplitTunnelEnabled(enabled: Boolean) = p.splitTunnelEnabled.set(enabled)
    fun setFragmentationEnabled(enabled: Boolean) = p.fragmentationEnabled.set(enabled)
    /**
     * Fragment and noise values are kept as strings exactly as entered; nothing here parses them.
     */
    fun fragmentPackets(): StateFlow<String> = p.fragmentPackets.flow
    fun setFragmentPackets(value: String) = p.fragmentPackets.set(value)
    fun fragmentLength(): StateFlow<String> = p.fragmentLength.flow
    fun setFragmentLength(value: String) = p.fragmentLength.set(value)
    fun fragmentInterval(): StateFlow<String> = p.fragmentInterval.flow
    fun setFragmentInterval(value: String) = p.fragmentInterval.set(value)
    fun noisesEnabled(): StateFlow<Boolean> = p.noisesEnabled.flow
    fun setNoisesEnabled(enabled: Boolean) = p.noisesEnabled.set(enabled)
    fun noiseType(): StateFlow<String> = p.noiseType.flow
    fun setNoiseType(value: String) = p.noiseType.set(value)
    fun noisePacket(): StateFlow<String> = p.noisePacket.flow
    fun setNoisePacket(value: String) = p.noisePacket.set(value)
    fun noiseDelay(): StateFlow<String> = p.noiseDelay.flow
    fun setNoiseDelay(value: String) = p.noiseDelay.set(value)
    /**
     * Concurrency values are stored as given, with no range check here.
     */
    fun setMuxEnabled(enabled: Boolean) = p.multiplexingSetting.set(enabled)
    fun muxConcurrency(): StateFlow<Int> = p.muxConcurrency.flow
    fun setMuxConcurrency(value: Int) = p.muxConcurrency.set(value)
    fun xudpConcurrency(): StateFlow<Int> = p.xudpConcurrency.flow
    fun setXudpConcurrency(value: Int) = p.xudpConcurrency.set(value)
    fun xudpProxyUdp443(): StateFlow<String> = p.xudpProxyUdp443.flow
    fun setXudpProxyUdp443(value: String) = p.xudpProxyUdp443.set(value)
    fun setBufferEnabled(enabled: Boolean) = p.bufferEnabled.set(enabled)

    // Cloud sync: the switches are stored; there is no sync service, so the status stays idle
    val cloudSyncEnabled: StateFlow<Boolean> get() = p.cloudSyncEnabled.flow
    val autoSyncEnabled: StateFlow<Boolean> get() = p.autoSyncEnabled.flow
    val wifiOnlySync: StateFlow<Boolean> get() = p.wifiOnlySync.flow
    val syncInterval: StateFlow<Int> get() = p.syncInterval.flow
    /**
     * Nothing in this class writes these flows, so each keeps its initial value: null, or 0 for
     * pendingChanges.
     */
    val cloudSyncStatus: StateFlow<String?> = MutableStateFlow(null)
    val lastSyncTime: StateFlow<Long?> = MutableStateFlow(null)
    val pendingChanges: StateFlow<Int> = MutableStateFlow(0)
    val syncError: StateFlow<String?> = MutableStateFlow(null)
    val syncProgress: StateFlow<Float?> = MutableStateFlow(null)
    /** The provider subscription whose config gates premium settings; none is loaded here. */
    val subscription: StateFlow<Subscription?> = MutableStateFlow(null)

    companion object {
        // 57 characters: letters of both cases and digits, leaving out l, I, O, 0 and 1.
        private const val LETTERS = "abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        // Created once with the companion and shared by all instances.
        private val random = SecureRandom()

        // Each character is picked independently from the 57, so a 16-character password has 57^16
        // possible values.
        private fun randomText(length: Int) = String(CharArray(length) { LETTERS[random.nextInt(LETTERS.length)] })

        /** TUN needs /dev/net/tun and root on Linux; Windows and macOS ship their own tun drivers. */
        fun isTunAvailable(): Boolean = when {
            // On Linux both the device node and an effective uid of 0 are needed. Other systems
            // depend only on the OS check, which gives false outside Windows and macOS.
            PlatformInfo.isLinux() -> File("/dev/net/tun").exists() && isRoot()
            else -> PlatformInfo.isWindows() || PlatformInfo.isMac()
        }

        private fun isRoot(): Boolean = runCatching {
            // After the label, the Uid line lists real, effective, saved and filesystem uids, so
            // index 2 is the effective uid; e.g. "Uid: 1000 0 0 0" gives true. A missing file,
            // line or field gives false.
            File("/proc/self/status").readLines().first { it.startsWith("Uid:") }.split(Regex("\\s+"))[2] == "0"
        }.getOrDefault(false)
    }
}
