/*
 * Measures TCP connect latency: tcpPing runs connectMs attempts times on the IO dispatcher and
 * keeps the fastest success, e.g. 42, failed and 37 ms give 37. It returns null when no try
 * succeeds, and each try waits at most 5 s.
 */
package llc.itdev.incy.util

import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object NetworkUtils {
    private const val TIMEOUT_MS = 5000

    /**
     * Best TCP connect time in ms to [resolvedIp] (else [address]) on [port] over [attempts] tries, or
     * null when none connects. The other values identify the server and do not change the measurement.
     */
    suspend fun tcpPing(
        address: String, port: Int, network: String, security: String, attempts: Int, resolvedIp: String? = null,
        connectionIp: String, link: String?, configId: String,
    ): Int? = withContext(Dispatchers.IO) {
        (1..attempts.coerceAtLeast(1)).mapNotNull { connectMs(resolvedIp ?: address, port, TIMEOUT_MS) }.minOrNull()
    }

    /** One TCP connect in ms (at least 1; the name is resolved before the clock starts), or null. */
    internal fun connectMs(host: String, port: Int, timeoutMs: Int): Int? = try {
        // Building the address resolves the name before the clock starts; an unresolved name or an
        // out-of-range port gives null.
        val target = InetSocketAddress(host, port)
        if (target.isUnresolved) null else Socket().use { s ->
            val began = System.nanoTime()
            s.connect(target, timeoutMs)
            elapsedMs(began)
        }
    } catch (_: Exception) { null }

    /**
     * Floored to whole ms and at least 1, so 0.4 ms gives 1.
     */
    internal fun elapsedMs(sinceNanos: Long): Int = ((System.nanoTime() - sinceNanos) / 1_000_000).toInt().coerceAtLeast(1)
}
