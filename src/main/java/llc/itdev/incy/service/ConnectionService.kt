/*
 * Reads the ping URL from preferences and has VpnController probe it twice in a row, returning
 * both timings or nothing. It stops at the first failed probe.
 */
package llc.itdev.incy.service

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import llc.itdev.incy.data.local.PreferencesManager

/** Measures the running connection through the core's local proxy. */
class ConnectionService(private val preferences: PreferencesManager) {

    /** Times of two successive requests to the ping URL setting through the core, in ms; null when not connected or one fails. */
    suspend fun fetchPingResult(): Pair<Long, Long>? = withContext(Dispatchers.IO) {
        // The check comes first so that no probe runs while disconnected.
        if (!VpnController.connectionState.value.isConnected) return@withContext null
        val pingUrl = preferences.pingUrl.first()
        val first = VpnController.probe(pingUrl) ?: return@withContext null
        // The second probe runs only after the first one succeeds. The pair keeps the order
        // (first, second).
        val second = VpnController.probe(pingUrl) ?: return@withContext null
        first to second
    }
}
