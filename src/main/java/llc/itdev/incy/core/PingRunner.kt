/*
 * Wraps the blocking probe in PingService for coroutine callers, and prepares names and addresses
 * before probes run.
 */
package llc.itdev.incy.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import llc.itdev.incy.service.PingService

/** Pings servers for the latency tests of the server lists. */
object PingRunner {
    /**
     * Fixed per-probe timeout handed to PingService.
     */
    private const val TIMEOUT_MS = 5000
    private val placeholders = setOf("0.0.0.0", "::", "[::]")

    /**
     * Best latency in ms of [samples] samples (at least one) by [mode], or -1: "tcp" connects to [address]:[port],
     * "icmp" sends an echo, the proxy modes fetch [url] (the test URL) through a core started on [xrayJson].
     * [uuid] and [extraConfig] are the server's own; the core JSON carries them. [name] labels log lines.
     */
    suspend fun ping(
        address: String, port: Int, uuid: String, extraConfig: String?, samples: Int, mode: String = "incy",
        name: String, xrayJson: String?, url: String,
    ): Int = runInterruptible(Dispatchers.IO) {
        // runInterruptible runs the blocking probe on an IO thread and interrupts it when the
        // coroutine is cancelled; a null probe result becomes -1.
        PingService.probe(mode, address, port, xrayJson, url, TIMEOUT_MS, samples, name)
    } ?: -1

    /**
     * Display names for the probes, only for the names that need one: a name is reduced to letters, digits and
     * ` -_.()`, a blank one becomes "server N", and a name that then clashes with an earlier one gets " (2)", " (3)"...
     */
    fun buildNameOverrides(names: List<String>): Map<String, String> {
        val used = mutableSetOf<String>()
        val overrides = mutableMapOf<String, String>()
        // Duplicates are dropped first, so i counts distinct names.
        names.distinct().forEachIndexed { i, name ->
            val base = name.filter { it.isLetterOrDigit() || it in " -_.()" }.trim().ifEmpty { "server ${i + 1}" }
            var label = base
            var n = 2
            // used.add fails on a clash, so the suffix grows until a label is free. For example,
            // names "A/B", "AB" and "" give "AB", "AB (2)" and "server 3".
            while (!used.add(label)) label = "$base (${n++})"
            // Names that come out unchanged are left out of the map.
            if (label != name) overrides[name] = label
        }
        return overrides
    }

    /** True for addresses that cannot be tested: blank or unspecified (0.0.0.0, ::). */
    fun shouldSkip(address: String): Boolean {
        val a = address.trim().lowercase()
        return a.isEmpty() || a in placeholders
    }
}
