/*
 * Keeps every setting as text in a java.util.Properties file and exposes each key as a StateFlow.
 * pref creates one flow per key on first request and remembers its default and decoder. put, reset
 * and restore rewrite the whole file, then push new values into the flows that already exist. All
 * access to props and the maps is serialized on the flows map. Keys come in two styles, plain flow
 * getters and Setting objects for the settings screen, and both share the same cached flows.
 */
package llc.itdev.incy.data.local

import java.io.File
import java.util.Properties
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import llc.itdev.incy.platform.AppPlatform
import llc.itdev.incy.presentation.theme.AppThemeMode

/**
 * App settings, kept in a properties file in the app folder and written on every change.
 * Each key is backed by one MutableStateFlow, so readers see changes live.
 */
class PreferencesManager(
    private val file: File = File(AppPlatform.dataDir, "preferences.properties"),
) {
    /**
     * Read once at construction, so later edits to the file from outside this object are not seen.
     */
    private val props = Properties().apply { if (file.exists()) file.inputStream().use { load(it) } }
    /**
     * One flow per key, created lazily by pref. The default and decoder are stored beside it so
     * reset and restore can rebuild values.
     */
    private val flows = HashMap<String, MutableStateFlow<*>>()
    private val defaults = HashMap<String, Any?>()
    private val decoders = HashMap<String, (String) -> Any?>()

    @Suppress("UNCHECKED_CAST")
    private fun <T> pref(key: String, default: T, decode: (String) -> T?): StateFlow<T> = synchronized(flows) {
        // The first call for a key wins: a later call with another default or decoder gets the
        // cached flow unchanged. Stored text that the decoder rejects falls back to the default;
        // for example, transportMtu stored as "abc" reads as 1500.
        flows.getOrPut(key) { defaults[key] = default; decoders[key] = decode; MutableStateFlow(props.getProperty(key)?.let(decode) ?: default) } as StateFlow<T>
    }

    private fun str(key: String, default: String) = pref(key, default) { it }
    private fun strOrNull(key: String) = pref<String?>(key, null) { it }
    private fun int(key: String, default: Int) = pref(key, default) { it.toIntOrNull() }
    private fun long(key: String, default: Long) = pref(key, default) { it.toLongOrNull() }
    /**
     * Only an exact "true" or "false" decodes; "TRUE" or "yes" reads as the default.
     */
    private fun bool(key: String, default: Boolean) = pref(key, default) { it.toBooleanStrictOrNull() }
    /**
     * Sets are stored one id per line and empty lines are dropped, so an empty set round-trips as
     * an empty string.
     */
    private fun ids(key: String) = pref(key, emptySet<String>()) { s -> s.split('\n').filter { it.isNotEmpty() }.toSet() }

    @Suppress("UNCHECKED_CAST")
    private fun <T> put(key: String, value: T) = synchronized(flows) {
        // Collections are joined with newlines to match ids and list. Other values are stored as
        // their toString text, and null removes the key.
        val text = if (value is Collection<*>) value.joinToString("\n") else value?.toString()
        if (text == null) props.remove(key) else props.setProperty(key, text)
        file.parentFile?.mkdirs()
        // The whole file is rewritten on every change, and the flow is updated only afterwards, so
        // collectors see a value that is already saved.
        file.outputStream().use { props.store(it, null) }
        (flows[key] as MutableStateFlow<T>?)?.value = value
    }

    // Connection and core
    val tunnelMode: Flow<String> get() = tunnelModeSetting.flow
    fun connectionMode(): Flow<String> = tunnelMode
    /** The Tunnel page's split tunnel switch, under which its routing profiles are edited. */
    val routingProfilesEnabled: Flow<Boolean> get() = splitTunnelEnabled.flow
    /**
     * Getters like this one call str on every access but always get back the same cached flow for
     * the key.
     */
    val routingMode: Flow<String> get() = str("routingMode", "none")
    fun measurePing(): Flow<Boolean> = bool("measurePing", false)
    fun measureSpeed(): Flow<Boolean> = bool("measureSpeed", false)
    fun measureSpeedNow(): Flow<Boolean> = bool("measureSpeedNow", false)
    fun transportMtu(): Flow<Int> = int("transportMtu", 1500)
    fun transportScMaxEachPostBytes(): Flow<Int> = int("transportScMaxEachPostBytes", 1_000_000)
    fun transportScMinPostsIntervalMs(): Flow<Int> = int("transportScMinPostsIntervalMs", 30)
    fun transportScMaxBufferedPosts(): Flow<Int> = int("transportScMaxBufferedPosts", 30)
    fun transportScStreamUpServerSecs(): Flow<Int> = int("transportScStreamUpServerSecs", 20)
    fun transportMultiplexing(): Flow<Boolean> = multiplexingSetting.flow
    fun transportTcpKeepAliveInterval(): Flow<Int> = int("transportTcpKeepAliveInterval", 0)
    fun bypassLan(): Flow<Boolean> = bool("bypassLan", true)
    fun bypassIran(): Flow<Boolean> = bool("bypassIran", false)
    fun bypassChina(): Flow<Boolean> = bool("bypassChina", false)
    fun regionChoice(): Flow<String> = str("regionChoice", "none")
    fun bypassAds(): Flow<Boolean> = bool("bypassAds", false)
    fun tunStack(): Flow<String> = str("tunStack", "system")
    fun sniffingEnabled(): Flow<Boolean> = bool("sniffingEnabled", true)
    fun bypassLocal(): Flow<Boolean> = bool("bypassLocal", true)
    fun enableLogging(): Flow<Boolean> = enableLoggingSetting.flow
    fun apiPort(): Flow<Int> = int("apiPort", 10085)
    fun loggingLevel(): Flow<String> = loggingLevelSetting.flow
    fun downloadSpeed(): Flow<Long> = long("downloadSpeed", 0L)

    // Subscriptions
    fun subscriptionFetchTimeout(): Flow<Int> = int("subscriptionFetchTimeout", 30)
    fun subscriptionAutoUpdateInterval(): Flow<Int> = int("subscriptionAutoUpdateInterval", 24)
    fun subscriptionDeleteHidden(): Flow<Boolean> = bool("subscriptionDeleteHidden", false)
    fun subscriptionChangeUserAgent(): Flow<Boolean> = bool("subscriptionChangeUserAgent", false)
    /**
     * No default here, so an absent or non-numeric value reads as null.
     */
    fun subscriptionExpirationDate(): Flow<Long?> = pref("subscriptionExpirationDate", null) { it.toLongOrNull() }
    fun subscriptionTrafficUsed(): Flow<Long> = long("subscriptionTrafficUsed", 0L)
    fun subscriptionTrafficTotal(): Flow<Long> = long("subscriptionTrafficTotal", 0L)
    fun subscriptionSupportUrl(): Flow<String> = str("subscriptionSupportUrl", "")
    fun subscriptionWebPageUrl(): Flow<String> = str("subscriptionWebPageUrl", "")
    fun subscriptionInfoColor(): Flow<String> = str("subscriptionInfoColor", "")
    fun subscriptionUrlBackgroundColor(): Flow<String> = str("subscriptionUrlBackgroundColor", "")
    fun subscriptionUrlTextColor(): Flow<String> = str("subscriptionUrlTextColor", "")
    fun subscriptionProgressBarColor(): Flow<String> = str("subscriptionProgressBarColor", "")
    fun subscriptionReceive(): Flow<Boolean> = bool("subscriptionReceive", true)
    val autoReconnectOnUpdate: Flow<Boolean> get() = bool("autoReconnectOnUpdate", false)

    // Ping: one timeout (seconds), one method and one URL under several names
    val pingTimeout: Flow<Int> get() = pingTimeoutSetting.flow
    val latencyTimeout: Flow<Int> get() = pingTimeout
    val testTimeoutSeconds: Flow<Int> get() = pingTimeout
    val pingMethod: Flow<String> get() = pingMethodSetting.flow
    val latencyTestMethod: Flow<String> get() = pingMethod
    val testMode: Flow<String> get() = pingMethod
    val pingUrl: Flow<String> get() = pingUrlSetting.flow
    val testUrl: Flow<String> get() = pingUrl
    fun pingUrlFlow(): Flow<String> = pingUrl
    fun pingMethodLocked(): Flow<Boolean> = bool("pingMethodLocked", false)
    val autoPingAfterRefresh: Flow<Boolean> get() = bool("autoPingAfterRefresh", true)

    // Servers list
    val sortMode: Flow<String> get() = str("sortMode", "time")
    /**
     * These three decode as sets, so the stored order is not kept.
     */
    val favoriteIds: Flow<Set<String>> get() = ids("favoriteIds")
    val recentIds: Flow<Set<String>> get() = ids("recentIds")
    val hiddenIds: Flow<Set<String>> get() = ids("hiddenIds")
    fun lastConfigNameFlow(): Flow<String?> = strOrNull("lastConfigName")
    fun lastConfigLinkFlow(): Flow<String?> = strOrNull("lastConfigLink")
    /** `provider:<subscription id>` while a subscription's provider theme is in use, else empty. */
    val currentProvider: StateFlow<String> get() = str("currentProvider", "")

    /**
     * Writes the key behind pingMethodSetting and every ping-method alias above. Like the other
     * setters here it is declared suspend, but it saves the file synchronously on the caller's
     * thread.
     */
    suspend fun setPingMethod(method: String) = put(PING_METHOD, method)
    suspend fun setCurrentTheme(theme: String) = put("currentTheme", theme)
    suspend fun setCurrentProvider(provider: String) = put("currentProvider", provider)
    suspend fun setSelectedConfigId(id: String) = put("selectedConfigId", id)
    suspend fun setLastConfigName(name: String) = put("lastConfigName", name)
    suspend fun saveRecentIds(ids: Set<String>) = put("recentIds", ids)
    suspend fun saveHiddenIds(ids: Set<String>) = put("hiddenIds", ids)
    suspend fun saveFavoriteIds(ids: Set<String>) = put("favoriteIds", ids)

    /** Drops the stored values of [keys]; their flows go back to their defaults. */
    @Suppress("UNCHECKED_CAST")
    fun reset(vararg keys: String) = synchronized(flows) {
        // A key whose flow was never created gets no value pushed. When that flow is first asked
        // for it starts from the default, since the key is gone from props.
        keys.forEach { props.remove(it); (flows[it] as MutableStateFlow<Any?>?)?.value = defaults[it] }
        file.parentFile?.mkdirs()
        // Saved once for all keys, not once per key.
        file.outputStream().use { props.store(it, null) }
    }

    /** Drops every stored value (full reset). */
    fun clear() = reset(*synchronized(flows) { (props.stringPropertyNames() + flows.keys).toTypedArray() })

    /** Every stored value as its text (a backup's settings). */
    fun snapshot(): Map<String, String> = synchronized(flows) { props.stringPropertyNames().associateWith(props::getProperty) }

    /** Stores [values] (after dropping all others when [replace]); the live flows read them anew. */
    @Suppress("UNCHECKED_CAST")
    fun restore(values: Map<String, String>, replace: Boolean) = synchronized(flows) {
        // With replace false, the given values overwrite matching keys and every other stored key
        // stays.
        if (replace) props.clear()
        props.putAll(values)
        file.parentFile?.mkdirs()
        file.outputStream().use { props.store(it, null) }
        // Only flows that already exist are refreshed; a restored key without one is decoded on
        // its first pref call. Text the decoder rejects, or a key removed by replace, sets the
        // default.
        flows.forEach { (key, flow) ->
            (flow as MutableStateFlow<Any?>).value = props.getProperty(key)?.let { decoders.getValue(key)(it) } ?: defaults[key]
        }
    }

    /** One stored setting: its live value, a setter, and [reset] back to the default. */
    inner class Setting<T>(val key: String, val default: T, private val decode: (String) -> T?) {
        /**
         * Calls pref on each access, so the flow is registered on first use and reused after that;
         * a Setting and a getter with the same key share one flow.
         */
        val flow: StateFlow<T> get() = pref(key, default, decode)
        /**
         * The flow receives the value object directly, while the file receives its text; the
         * decoder sees that text only after a restart or a restore.
         */
        fun set(value: T) = put(key, value)
        fun reset() = this@PreferencesManager.reset(key)
    }

    /**
     * These helpers make a new Setting on each call, and the fields below call them once each.
     */
    private fun flag(key: String, default: Boolean) = Setting(key, default) { it.toBooleanStrictOrNull() }
    private fun number(key: String, default: Int) = Setting(key, default) { it.toIntOrNull() }
    private fun text(key: String, default: String) = Setting(key, default) { it }
    /**
     * A list keeps order and duplicates in memory, but empty entries vanish when it is read back
     * from the file.
     */
    private fun list(key: String) = Setting(key, emptyList<String>()) { s -> s.split('\n').filter { it.isNotEmpty() } }

    // Settings screen (SettingsViewModel); the first seven also back the flows above
    val tunnelModeSetting = text(TUNNEL_MODE, "system_proxy")
    /**
     * Like tunnelModeSetting, this is read by getters declared earlier in the class. That works
     * because those getters run on access, after construction.
     */
    val pingMethodSetting = text(PING_METHOD, "incy")
    val pingTimeoutSetting = number(PING_TIMEOUT, 5)
    val pingUrlSetting = text(PING_URL, DEFAULT_PING_URL)
    val loggingLevelSetting = text("loggingLevel", "warning")
    val enableLoggingSetting = flag("enableLogging", true)
    val multiplexingSetting = flag("transportMultiplexing", false)
    // Appearance and app
    val themeMode = Setting("themeMode", AppThemeMode.DARK) { s -> AppThemeMode.entries.firstOrNull { it.name == s } }
    val template = text("template", "classic")
    val sliderLevel = number("sliderLevel", 100)
    val hapticFeedback = flag("hapticFeedback", false)
    val language = text("language", "system")
    val appIcon = text("appIcon", "default")
    val pingDisplayMode = text("pingDisplayMode", "time")
    val pingEnabled = flag("pingEnabled", true)
    val pingCount = number("pingCount", 3)
    /**
     * UsageRepository receives this flow from startup through the app module.
     */
    val statisticsEnabled = flag("statisticsEnabled", true)
    val autoUpdateEnabled = flag("autoUpdateEnabled", true)
    val batteryOptimization = flag("batteryOptimization", false)
    val verboseLogging = flag("verboseLogging", false)
    val logInterval = number("logInterval", 5)
    val firstToggle = flag("firstToggle", false)
    val secondToggle = flag("secondToggle", false)
    val thirdToggle = flag("thirdToggle", false)
    val fourthToggle = flag("fourthToggle", false)
    val confirmed = flag("confirmed", false)
    val filterEnabled = flag("filterEnabled", false)
    val checkInterval = number("checkInterval", 300)
    val chunkSize = number("chunkSize", 512)
    val limit = number("limit", 128)
    val cloudSyncEnabled = flag("cloudSyncEnabled", false)
    val autoSyncEnabled = flag("autoSyncEnabled", false)
    val wifiOnlySync = flag("wifiOnlySync", false)
    val syncInterval = number("syncInterval", 60)
    // Connection
    val proxyEnabled = flag("proxyEnabled", true)
    val dnsEnabled = flag("dnsEnabled", false)
    val tunOptionEnabled = flag("tunOptionEnabled", false)
    val autoStart = flag("autoStart", false)
    val ipv6Enabled = flag("ipv6Enabled", false)
    val notificationsEnabled = flag("notificationsEnabled", true)
    val hostInput = text("hostInput", "")
    val socksAuth = flag("socksAuth", false)
    val socksUsername = text("socksUsername", "")
    val socksPassword = text("socksPassword", "")
    val udpBlock = flag("udpBlock", false)
    val httpProxyAuth = flag("httpProxyAuth", false)
    val primaryDns = text("primaryDns", "1.1.1.1")
    val secondaryDns = text("secondaryDns", "8.8.8.8")
    val vpnDns = text("vpnDns", "1.1.1.1,8.8.8.8")
    val ipVersion = text("ipVersion", "auto")
    val proxyMode = text("proxyMode", "bypass")
    /**
     * Stored one app per line.
     */
    val proxyApps = list("proxyApps")
    // Tunnel
    val splitTunnelEnabled = flag("splitTunnelEnabled", false)
    val fragmentationEnabled = flag("fragmentationEnabled", false)
    val fragmentPackets = text("fragmentPackets", "tlshello")
    val fragmentLength = text("fragmentLength", "100-200")
    val fragmentInterval = text("fragmentInterval", "10-20")
    val noisesEnabled = flag("noisesEnabled", false)
    val noiseType = text("noiseType", "rand")
    val noisePacket = text("noisePacket", "10-20")
    val noiseDelay = text("noiseDelay", "10-16")
    val muxConcurrency = number("muxConcurrency", 8)
    val xudpConcurrency = number("xudpConcurrency", 16)
    val xudpProxyUdp443 = text("xudpProxyUdp443", "reject")
    val bufferEnabled = flag("bufferEnabled", false)

    companion object {
        // Shared by getters, setters and Setting fields that must hit the same key.
        private const val TUNNEL_MODE = "tunnelMode"
        private const val PING_TIMEOUT = "pingTimeout"
        private const val PING_METHOD = "pingMethod"
        private const val PING_URL = "pingUrl"
        const val DEFAULT_PING_URL = "https://www.gstatic.com/generate_204"

        /** Ping counts offered in the settings: value to label. */
        val AVAILABLE_PING_COUNTS: List<Pair<Int, String>> = listOf(1, 3, 5, 10).map { it to it.toString() }

        /** Interface languages: code to native name. */
        fun getAvailableLanguages(): List<Pair<String, String>> = listOf("system" to "System", "en" to "English")

        // Same list as getAvailableLanguages, built anew on each call.
        fun selectableOptions(): List<Pair<String, String>> = getAvailableLanguages()
    }
}
