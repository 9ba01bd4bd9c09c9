/*
 * Measures server latency in milliseconds by one of several methods. measure builds core JSON only
 * for the proxy methods, and probe then dispatches. TCP timing goes through
 * NetworkUtils.connectMs, "icmp" uses InetAddress reachability, and the proxy methods go through
 * throughCore. throughCore launches the core executable on a temporary config whose only inbound
 * is socks on a free loopback port, waits for that port to accept, and times HTTP requests through
 * it. Every method keeps the smallest of its successful samples.
 */
package llc.itdev.incy.service

import java.io.File
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.util.concurrent.TimeUnit
import llc.itdev.incy.core.IncyCore
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.platform.AppPlatform
import llc.itdev.incy.util.NetworkUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * Server latency by ping method: "tcp" times a TCP connect, "icmp" an echo, and the proxy methods an
 * HTTP request through a short-lived core ("proxy_get" a GET, "proxy_head" and "incy" a HEAD).
 */
object PingService {
    private const val TAG = "Ping"
    internal val PROXY_METHODS = listOf("proxy_get", "proxy_head", "incy")

    /** Latency of [config] in ms, or null on failure; [proxyLink] (share link or core JSON) else the config's own core JSON. */
    fun measure(config: VLESSConfig, timeoutMs: Int, pingMethod: String, proxyLink: String?, pingUrl: String): Int? {
        // Non-proxy methods need no JSON. For proxy methods, a share link is preferred over the
        // config's own JSON, and a conversion error returns null at once without probing.
        val json = if (pingMethod !in PROXY_METHODS) null else try {
            proxyLink?.let { ConfigParser.convertRaw(it) } ?: ConfigParser.buildConfig(config)
        } catch (e: Exception) {
            return null
        }
        // A single sample is taken here.
        return probe(pingMethod, config.address, config.port, json, pingUrl, timeoutMs, 1, config.name)
    }

    /** Best of [samples] measurements in ms, or null when all fail; the proxy methods need [coreJson]. */
    internal fun probe(
        method: String, address: String, port: Int, coreJson: String?, url: String, timeoutMs: Int, samples: Int, label: String,
    ): Int? = when (method) {
        in PROXY_METHODS -> coreJson?.let { throughCore(it, url, method == "proxy_get", timeoutMs, samples, label) }
        "icmp" -> best(samples) { icmp(address, timeoutMs) }
        else -> best(samples) { NetworkUtils.connectMs(address, port, timeoutMs) }
    }

    /**
     * samples below 1 count as 1. For example, samples 3 with results 120, null, 95 gives 95, and
     * all nulls give null.
     */
    private fun best(samples: Int, one: () -> Int?): Int? = (1..samples.coerceAtLeast(1)).mapNotNull { one() }.minOrNull()

    private fun icmp(address: String, timeoutMs: Int): Int? = try {
        val ip = InetAddress.getByName(address)
        // The timer starts after name resolution, so DNS lookup time is not counted. isReachable
        // returning false on timeout yields null.
        val began = System.nanoTime()
        if (ip.isReachable(timeoutMs)) NetworkUtils.elapsedMs(began) else null
    } catch (_: Exception) { null }

    /** Starts the core on [json] with its socks inbound on a free loopback port, then times requests of [url] through it. */
    private fun throughCore(json: String, url: String, get: Boolean, timeoutMs: Int, samples: Int, label: String): Int? {
        var process: Process? = null
        val file = File.createTempFile("ping", ".json", AppPlatform.cacheDir.apply { mkdirs() })
        try {
            // Binding port 0 lets the system pick a free loopback port. The socket is closed right
            // away so the core can bind that port.
            val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
            file.writeText(onPort(json, port))
            // Core output is merged and discarded, so nothing has to read the process pipes.
            val pb = ProcessBuilder(IncyCore.xrayExecutable().absolutePath, "run", "-c", file.absolutePath)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD)
            // The core's asset location is set only when a profile geo path exists.
            AppPlatform.activeProfileGeoPath?.let { pb.environment()["XRAY_LOCATION_ASSET"] = it }
            val p = pb.start().also { process = it }
            // Polls the socks port with 200 ms connect attempts every 50 ms. An exited core or
            // passing the timeoutMs deadline returns null.
            val deadline = System.currentTimeMillis() + timeoutMs
            while (NetworkUtils.connectMs("127.0.0.1", port, 200) == null) {
                if (!p.isAlive || System.currentTimeMillis() > deadline) return null
                Thread.sleep(50)
            }
            val proxy = Proxy(Proxy.Type.SOCKS, InetSocketAddress("127.0.0.1", port))
            return best(samples) { request(url, proxy, get, timeoutMs) }
        } catch (e: Exception) {
            // Interruption ends the probe silently. Other errors are logged with the label.
            if (e !is InterruptedException) AppLog.w(TAG, "$label: ${e.message}")
            return null
        } finally {
            // Runs on every path, including the early returns. It kills the core, waits up to 2 s
            // for it, and deletes the temp config.
            process?.let { if (!it.destroyForcibly().waitFor(2, TimeUnit.SECONDS)) AppLog.w(TAG, "$label: core did not stop") }
            file.delete()
        }
    }

    /** The core JSON with one socks inbound (no auth) on 127.0.0.1:[port] and no log output. */
    private fun onPort(json: String, port: Int): String {
        val root = JSONObject(json)
        val all = root.optJSONArray("inbounds") ?: JSONArray()
        // Reuses the first socks or mixed inbound, keeping its other settings but forcing no auth.
        // When there is none, a new inbound tagged "socks" is made.
        val socks = (0 until all.length()).mapNotNull { all.optJSONObject(it) }
            .firstOrNull { it.optString("protocol") in listOf("socks", "mixed") } ?: JSONObject().put("tag", "socks")
        socks.put("protocol", "socks").put("listen", "127.0.0.1").put("port", port)
            .put("settings", (socks.optJSONObject("settings") ?: JSONObject()).put("auth", "noauth"))
        // All other inbounds are dropped, and core logging is set to none.
        return root.put("inbounds", JSONArray().put(socks)).put("log", JSONObject().put("loglevel", "none")).toString()
    }

    private fun request(url: String, proxy: Proxy, get: Boolean, timeoutMs: Int): Int? = try {
        // The timer starts before the connection opens, so the proxy handshake is included.
        val began = System.nanoTime()
        val c = URL(url).openConnection(proxy) as HttpURLConnection
        c.requestMethod = if (get) "GET" else "HEAD"
        c.connectTimeout = timeoutMs
        c.readTimeout = timeoutMs
        // Redirects are not followed, so a 3xx answer counts as a result and only the first round
        // trip is timed.
        c.instanceFollowRedirects = false
        try {
            // Any real status code counts, including 4xx and 5xx. responseCode is -1 only for a
            // response that is not valid HTTP, which gives null.
            if (c.responseCode > 0) NetworkUtils.elapsedMs(began) else null
        } finally { c.disconnect() }
    } catch (_: Exception) { null }
}
