package llc.itdev.incy.service

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import llc.itdev.incy.data.local.PreferencesManager

/** Measures the running connection through the core's local proxy. */
class ConnectionService(private val pingUrl: String = PreferencesManager.DEFAULT_PING_URL) {

    /** Times of two successive requests to [pingUrl] through the core, in ms; null when not connected or one fails. */
    suspend fun fetchPingResult(): Pair<Long, Long>? = withContext(Dispatchers.IO) {
        if (!VpnController.connectionState.value.isConnected) return@withContext null
        val first = VpnController.probe(pingUrl) ?: return@withContext null
        val second = VpnController.probe(pingUrl) ?: return@withContext null
        first to second
    }
}
