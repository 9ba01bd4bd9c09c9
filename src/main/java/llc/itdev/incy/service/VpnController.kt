/*
 * Launches the Xray core as a child process, waits until its local proxy inbound accepts
 * connections, and publishes the connection through state flows. start first stops any earlier
 * core and resets every flow. It then writes the config to the cache directory, rotates the log
 * and spawns the process. Once the port answers, it switches to Connected and launches a
 * once-a-second ticker that updates duration, liveness and traffic. The process, the chosen
 * inbound and the saved GNOME proxy mode are shared by start, the ticker, probe and stopCore, so
 * stopCore runs before every new start, on disconnect and on error.
 */
package llc.itdev.incy.service

import java.io.File
import java.net.Authenticator
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.PasswordAuthentication
import java.net.Proxy
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import llc.itdev.incy.core.IncyCore
import llc.itdev.incy.domain.model.ConnectionMode
import llc.itdev.incy.domain.model.ConnectionState
import llc.itdev.incy.domain.model.ConnectionStats
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.platform.AppPlatform
import llc.itdev.incy.util.NetworkUtils
import llc.itdev.incy.platform.PlatformInfo
import org.json.JSONObject

/**
 * Runs the Xray core (`xray run -c <file>`) as a child process and publishes the connection state.
 * The core logs to `cacheDir/logs/xray.log`; older runs are kept as xray_1.log … xray_5.log.
 */
object VpnController : ConnectionStateSource {
    private const val TAG = "Core"
    /**
     * Upper bound on how long start waits for the inbound port to accept; past it start fails with
     * an error naming that host and port.
     */
    private const val START_TIMEOUT_MS = 15_000L

    /** The local inbound apps reach the core through. */
    private data class Inbound(val host: String, val port: Int, val socks: Boolean, val account: JSONObject? = null)

    /** The JDK's SOCKS5 client asks the default Authenticator for the login of an inbound that has one. */
    private val socksLogin = object : Authenticator() {
        /**
         * Answers only when the requesting port equals the current inbound's port; with no
         * inbound, another port or no account it returns null, so other SOCKS connections get no
         * credentials. Missing user or pass fields become empty strings through optString.
         */
        override fun getPasswordAuthentication(): PasswordAuthentication? = inbound?.takeIf { it.port == requestingPort }?.account
            ?.let { PasswordAuthentication(it.optString("user"), it.optString("pass").toCharArray()) }
    }

    /**
     * The SupervisorJob keeps a failed ticker from cancelling the scope, so later starts can still
     * launch into it.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    private val _state = MutableStateFlow<ConnectionState>(ConnectionState.Idle)
    private val _stats = MutableStateFlow(ConnectionStats())
    private val _latency = MutableStateFlow<Long?>(null)
    private val _serverName = MutableStateFlow<String?>(null)
    private val _selected = MutableStateFlow<VLESSConfig?>(null)
    private val _duration = MutableStateFlow(0L)

    val connectionState: StateFlow<ConnectionState> = _state.asStateFlow()
    /**
     * state and globalState return the very same flow as connectionState.
     */
    val state: StateFlow<ConnectionState> get() = connectionState
    val globalState: StateFlow<ConnectionState> get() = connectionState

    /** Traffic through the proxy inbounds, read once a second from the core's stats API. */
    val stats: StateFlow<ConnectionStats> = _stats.asStateFlow()
    val connectionStats: StateFlow<ConnectionStats> get() = stats
    val latency: StateFlow<Long?> = _latency.asStateFlow()
    val activeServerName: StateFlow<String?> = _serverName.asStateFlow()
    val selectedConfig: StateFlow<VLESSConfig?> = _selected.asStateFlow()

    /** Time connected, in milliseconds. */
    val connectionDuration: StateFlow<Long> = _duration.asStateFlow()

    /**
     * The ticker compares against this reference; once stopCore nulls it or a new start replaces
     * it, the old ticker loop ends.
     */
    @Volatile private var process: Process? = null
    /**
     * Read by probe and by socksLogin on other threads; null while no core runs or when the config
     * has no usable inbound.
     */
    @Volatile private var inbound: Inbound? = null
    /**
     * True only while disconnect runs, so checkAlive does not report the deliberately stopped
     * process as a crash.
     */
    @Volatile private var disconnecting = false
    /**
     * Non-null only after setSystemProxy changed the GNOME mode; restoreSystemProxy consumes it
     * once.
     */
    @Volatile private var savedProxyMode: String? = null
    private var ticker: Job? = null

    override fun connectionState(): StateFlow<ConnectionState> = connectionState

    fun isDisconnecting(): Boolean = disconnecting

    /**
     * True while a disconnect runs or while start has not yet reached Connected or Error.
     */
    fun isBusy(): Boolean = disconnecting || _state.value == ConnectionState.Connecting

    fun markConnecting() {
        _state.value = ConnectionState.Connecting
    }

    /**
     * Stops the core, which cancels the ticker and restores the system proxy, before setting
     * Error, so observers see Error only after the process is gone.
     */
    fun setError(message: String) {
        AppLog.e(TAG, message)
        stopCore()
        _state.value = ConnectionState.Error
    }

    /**
     * Returns once the core is Connected; on any startup failure it sets Error and throws
     * IllegalStateException through fail. The stack, per-app, LAN, DNS, server and sniffing
     * arguments are only written into the TUN warning.
     */
    suspend fun start(
        config: VLESSConfig,
        configJson: String,
        tunnelMode: ConnectionMode,
        perAppEnabled: Boolean,
        perAppMode: String,
        perAppExcluded: List<String>,
        perAppIncluded: List<String>,
        tunStack: String,
        localNetworkAccess: Boolean,
        dnsTunnelEnabled: Boolean,
        serverIps: List<String>,
        dnsServers: List<String>,
        domainSniffing: Boolean = true,
    ): Unit = withContext(Dispatchers.IO) {
        // A previous core's process, ticker and proxy settings must not outlive into the new run.
        stopCore()
        _state.value = ConnectionState.Connecting
        _selected.value = config
        _serverName.value = config.name
        _stats.value = ConnectionStats()
        _latency.value = null
        _duration.value = 0
        // TUN is not set up; the core still starts with the same config and only its proxy inbound
        // is used.
        if (tunnelMode == ConnectionMode.TUN) {
            AppLog.w(TAG, "TUN is not available here (stack=$tunStack, perApp=$perAppEnabled/$perAppMode " +
                "${perAppExcluded.size}/${perAppIncluded.size}, lan=$localNetworkAccess, dns=$dnsTunnelEnabled " +
                "$dnsServers, servers=$serverIps, sniffing=$domainSniffing); running as proxy-only")
        }
        // fail returns Nothing, so the try expression still has the type File.
        val exe = try { IncyCore.xrayExecutable() } catch (e: Exception) { fail(e.message ?: "Xray core not found") }
        val configFile = File(AppPlatform.cacheDir, "xray-run.json").apply { writeText(configJson) }
        val log = coreLog().apply { parentFile.mkdirs() }
        // Rotation happens before the process opens the log in append mode, so each run starts a
        // fresh xray.log.
        rotateLogs(log.parentFile)
        // Standard output and error both go to the log, whose last line lastLogLine quotes in
        // error messages.
        val pb = ProcessBuilder(exe.absolutePath, "run", "-c", configFile.absolutePath)
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log))
        // When the active profile has a geo path, the core looks for its asset files there.
        AppPlatform.activeProfileGeoPath?.let { pb.environment()["XRAY_LOCATION_ASSET"] = it }
        AppLog.i(TAG, "Starting ${exe.absolutePath} for ${config.name} ($tunnelMode)")
        val p = try { pb.start() } catch (e: Exception) { fail("Cannot start the core: ${e.message}") }
        process = p
        val ib = findInbound(configJson)
        inbound = ib
        // The default Authenticator is installed only when the inbound has an account, so the
        // SOCKS client can log in.
        if (ib?.account != null) Authenticator.setDefault(socksLogin)
        val api = findApi(configJson)
        val began = System.currentTimeMillis()
        // Waits for the proxy port; with none to wait for, the core only has to stay up for a second.
        while (if (ib == null) System.currentTimeMillis() - began < 1000 else !accepts(ib)) {
            // Checked every 100 ms round, so a core that exits fails at once with its last log
            // line instead of waiting out the 15 s limit.
            if (!p.isAlive) fail("Xray exited: ${lastLogLine()}")
            if (System.currentTimeMillis() - began > START_TIMEOUT_MS) fail("Xray did not open ${ib?.host}:${ib?.port}")
            delay(100)
        }
        // Covers the no-inbound case, where the loop ends after one second rather than on an open
        // port, and a core that died right after opening it.
        if (!p.isAlive) fail("Xray exited: ${lastLogLine()}")
        if (tunnelMode == ConnectionMode.SYSTEM_PROXY && ib != null) setSystemProxy(ib)
        _state.value = ConnectionState.Connected
        AppLog.i(TAG, "Connected: ${config.name}")
        val startedAt = System.currentTimeMillis()
        ticker = scope.launch {
            var at = startedAt
            // The identity check ends this loop once stopCore or a newer start replaces the
            // process.
            while (isActive && process === p) {
                _duration.value = System.currentTimeMillis() - startedAt
                checkAlive()
                // queryTraffic spawns a process and can take up to several seconds, so a tick may
                // last longer than one second; the rate therefore uses the measured elapsed time.
                val t = api?.let { queryTraffic(exe, it.first, it.second) }
                // Rechecked after the query so a late tick does not write stats back after
                // disconnect reset them.
                if (t != null && isActive && process === p) {
                    val now = System.currentTimeMillis()
                    // Keeps the division defined when two samples fall in the same millisecond.
                    val ms = (now - at).coerceAtLeast(1)
                    val old = _stats.value
                    // Example: upload goes from 10_000 to 60_000 bytes over 2000 ms, giving 50_000
                    // * 1000 / 2000 = 25_000 B/s. A counter that drops yields 0, not a negative
                    // rate. The first sample compares against the zeroed stats, so its rate covers
                    // the time since connecting.
                    _stats.value = ConnectionStats(t.first, t.second, ((t.first - old.uploadBytes) * 1000 / ms).coerceAtLeast(0),
                        ((t.second - old.downloadBytes) * 1000 / ms).coerceAtLeast(0))
                    at = now
                }
                delay(1000)
            }
        }
    }

    /** Stops the core and returns to Idle. */
    fun disconnect() {
        // The finally clears the flag even if stopCore throws, so isBusy cannot stay true.
        disconnecting = true
        try {
            stopCore()
            _state.value = ConnectionState.Idle
            _serverName.value = null
            _latency.value = null
            _duration.value = 0
            _stats.value = ConnectionStats()
            AppLog.i(TAG, "Disconnected")
        } finally {
            disconnecting = false
        }
    }

    /** Turns a Connected state whose core has exited into Error. */
    internal fun checkAlive() {
        val p = process
        // Returns unless the state is Connected, no disconnect is running, and the process is null
        // or dead.
        if (_state.value != ConnectionState.Connected || disconnecting || (p != null && p.isAlive)) return
        setError("Xray exited: ${lastLogLine()}")
    }

    /** Milliseconds for a GET of [url] through the running core, or null when it fails. */
    internal fun probe(url: String, timeoutMs: Int = 5000): Long? {
        // Without a running inbound nothing can be probed.
        val ib = inbound ?: return null
        val proxy = Proxy(if (ib.socks) Proxy.Type.SOCKS else Proxy.Type.HTTP, InetSocketAddress(ib.host, ib.port))
        return try {
            val began = System.currentTimeMillis()
            val c = URL(url).openConnection(proxy) as HttpURLConnection
            c.connectTimeout = timeoutMs
            c.readTimeout = timeoutMs
            try {
                // Timing covers connecting through the proxy and waiting for the status line; a
                // status outside 200..399 or any exception gives null.
                if (c.responseCode in 200..399) System.currentTimeMillis() - began else null
            } finally { c.disconnect() }
        } catch (_: Exception) { null }
    }

    /**
     * Declared Nothing so it can stand in expression positions, such as the try blocks in start.
     */
    private fun fail(message: String): Nothing {
        setError(message)
        throw IllegalStateException(message)
    }

    /**
     * The ticker is cancelled and the fields are nulled before the process is destroyed, so the
     * ticker, checkAlive and probe stop treating it as the live core.
     */
    private fun stopCore() {
        ticker?.cancel()
        ticker = null
        val p = process
        process = null
        inbound = null
        if (p != null) {
            p.destroy()
            // destroy asks the process to exit; if it is still alive after 3 s it is killed and
            // awaited up to 2 s more, so this blocks for at most about 5 s.
            if (!p.waitFor(3, TimeUnit.SECONDS)) p.destroyForcibly().waitFor(2, TimeUnit.SECONDS)
        }
        // Always attempted; it does nothing when no proxy mode was saved.
        restoreSystemProxy()
    }

    private fun coreLog() = File(AppPlatform.cacheDir, "logs/xray.log")

    /**
     * Gives the last non-blank line, or "no output" when the log is missing, empty or unreadable.
     */
    private fun lastLogLine(): String =
        runCatching { coreLog().readLines().lastOrNull { it.isNotBlank() } }.getOrNull() ?: "no output"

    private fun rotateLogs(dir: File) {
        if (!File(dir, "xray.log").exists()) return
        File(dir, "xray_5.log").delete()
        // Renaming from 4 down to 1 frees each target before it is reused, so xray_4 becomes
        // xray_5 first, and at most five older runs remain.
        for (i in 4 downTo 1) File(dir, "xray_$i.log").renameTo(File(dir, "xray_${i + 1}.log"))
        File(dir, "xray.log").renameTo(File(dir, "xray_1.log"))
    }

    /** The first socks/mixed inbound with a port, else the first http one. */
    private fun findInbound(json: String): Inbound? = runCatching {
        val arr = JSONObject(json).optJSONArray("inbounds") ?: return@runCatching null
        // Entries that are not objects and inbounds without a positive port are ignored.
        val all = (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }.filter { it.optInt("port") > 0 }
        val ib = all.firstOrNull { it.optString("protocol") in listOf("socks", "mixed") }
            ?: all.firstOrNull { it.optString("protocol") == "http" } ?: return@runCatching null
        val host = ib.optString("listen").ifBlank { "127.0.0.1" }.let { if (it == "0.0.0.0" || it == "::") "127.0.0.1" else it }
        // socks is true for both socks and mixed; the account is the first entry of
        // settings.accounts, if any. Any parse error makes the whole result null.
        Inbound(host, ib.optInt("port"), ib.optString("protocol") != "http", ib.optJSONObject("settings")?.optJSONArray("accounts")?.optJSONObject(0))
    }.getOrNull()

    /** The stats API inbound's tag and port: the inbound tagged as the config's `api` block. */
    private fun findApi(json: String): Pair<String, Int>? = runCatching {
        val root = JSONObject(json)
        // A missing or blank api tag means there are no stats to read.
        val tag = root.optJSONObject("api")?.optString("tag").orEmpty().ifBlank { return@runCatching null }
        val arr = root.getJSONArray("inbounds")
        // Port 0, meaning no inbound carries the tag, leads to null.
        val port = (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }.firstOrNull { it.optString("tag") == tag }?.optInt("port") ?: 0
        if (port > 0) tag to port else null
    }.getOrNull()

    /** Uplink and downlink bytes of all inbounds but [apiTag], from `<core> api statsquery`; null when that fails. */
    private fun queryTraffic(exe: File, apiTag: String, port: Int): Pair<Long, Long>? = try {
        val p = ProcessBuilder(exe.absolutePath, "api", "statsquery", "--server=127.0.0.1:$port")
            .redirectError(ProcessBuilder.Redirect.DISCARD).start()
        val out = p.inputStream.bufferedReader().readText()
        // A process still running 5 s after its output ends is killed, and it and a non-zero exit
        // both give null.
        if (!p.waitFor(5, TimeUnit.SECONDS)) null.also { p.destroyForcibly() } else if (p.exitValue() != 0) null else {
            val arr = JSONObject(out).optJSONArray("stat")
            var up = 0L
            var down = 0L
            for (i in 0 until (arr?.length() ?: 0)) {
                val o = arr!!.getJSONObject(i)
                // Names look like inbound>>>socks-in>>>traffic>>>uplink; such an entry with value
                // 500 adds 500 to up. Outbound entries and the api inbound's own counters are
                // skipped.
                val n = o.optString("name").split(">>>")
                if (n.size < 4 || n[0] != "inbound" || n[1] == apiTag || n[2] != "traffic") continue
                if (n[3] == "uplink") up += o.optLong("value") else if (n[3] == "downlink") down += o.optLong("value")
            }
            up to down
        }
    } catch (_: Exception) { null }

    /**
     * The port counts as open when NetworkUtils.connectMs returns a value within its 300 ms
     * budget.
     */
    private fun accepts(ib: Inbound): Boolean = NetworkUtils.connectMs(ib.host, ib.port, 300) != null

    /** Points the GNOME proxy at the core (Linux with gsettings); elsewhere the core runs proxy-only. */
    private fun setSystemProxy(ib: Inbound) {
        if (!PlatformInfo.isLinux() || IncyCore.findOnPath("gsettings") == null) {
            AppLog.w(TAG, "The system proxy cannot be set here; running as proxy-only")
            return
        }
        val kind = if (ib.socks) "socks" else "http"
        // The current mode is saved first so stopCore can put it back; if reading fails, 'none' is
        // saved and restoring turns the proxy off.
        savedProxyMode = gsettings("get", "org.gnome.system.proxy", "mode") ?: "'none'"
        gsettings("set", "org.gnome.system.proxy.$kind", "host", ib.host)
        gsettings("set", "org.gnome.system.proxy.$kind", "port", ib.port.toString())
        // The mode is switched last, so host and port are already in place when manual takes
        // effect.
        gsettings("set", "org.gnome.system.proxy", "mode", "manual")
    }

    private fun restoreSystemProxy() {
        val mode = savedProxyMode ?: return
        // Cleared before the call, so repeated stopCore calls restore at most once.
        savedProxyMode = null
        gsettings("set", "org.gnome.system.proxy", "mode", mode)
    }

    private fun gsettings(vararg args: String): String? = try {
        val p = ProcessBuilder("gsettings", *args).redirectErrorStream(true).start()
        val out = p.inputStream.bufferedReader().readText().trim()
        // Output is trimmed; a non-zero exit logs the output and gives null.
        if (p.waitFor() == 0) out else null.also { AppLog.w(TAG, "gsettings ${args.joinToString(" ")}: $out") }
    } catch (e: Exception) {
        AppLog.w(TAG, "gsettings failed: ${e.message}")
        null
    }
}
