/*
 * Records VPN connection sessions in the usage table and exposes them as a flow. On construction
 * it creates the table and loads the stored rows. It then starts two collectors on its own scope:
 * one copies the traffic counters while the state is Connected, and the other opens a session on
 * Connected and closes it on any other state. Closing a session takes its duration from the wall
 * clock and inserts the row through add, which reloads the whole list. close cancels both
 * collectors.
 */
package llc.itdev.incy.data.local

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import llc.itdev.incy.data.subscription.exec
import llc.itdev.incy.data.subscription.query
import llc.itdev.incy.domain.model.ConnectionState
import llc.itdev.incy.domain.model.ConnectionStats
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.service.VpnController

/** One connection session: its server, start (epoch ms), length and traffic in bytes. */
data class UsageSession(
    val serverId: String?,
    val serverName: String,
    val startedAt: Long,
    val durationMs: Long = 0,
    val uploadBytes: Long = 0,
    val downloadBytes: Long = 0,
)

/**
 * The connection sessions in the `usage` table. A session opens when [state] turns Connected (while
 * [enabled]) and is stored when it leaves Connected, with the last traffic counters seen meanwhile.
 */
class UsageRepository(
    private val db: IncyDatabase,
    private val enabled: StateFlow<Boolean> = MutableStateFlow(true),
    private val state: StateFlow<ConnectionState> = VpnController.connectionState,
    private val stats: StateFlow<ConnectionStats> = VpnController.stats,
    private val server: StateFlow<VLESSConfig?> = VpnController.selectedConfig,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
) {
    private val _sessions = MutableStateFlow<List<UsageSession>>(emptyList())
    /**
     * The session in progress, or null. begin sets it and end clears it, and both run only from
     * the state collector.
     */
    @Volatile private var open: UsageSession? = null
    /**
     * The last counters seen while Connected. end takes them for the row and resets them, so the
     * next session starts from zero.
     */
    @Volatile private var traffic = ConnectionStats()

    /** All stored sessions, oldest first. */
    val sessions: StateFlow<List<UsageSession>> = _sessions.asStateFlow()

    init {
        IncyDatabase.Schema.createUsage(db.driver)
        _sessions.value = load()
        // Counters that arrive in any other state are ignored, so the stored traffic is the last
        // value seen during the Connected period.
        scope.launch { stats.collect { if (state.value == ConnectionState.Connected) traffic = it } }
        scope.launch { state.collect { if (it == ConnectionState.Connected) begin() else end() } }
    }

    /** Stops recording (when the program's classes are closed). */
    fun close() = scope.cancel()

    private fun begin() {
        // A repeated Connected does not restart the timer. With recording disabled nothing opens,
        // so the matching end returns early.
        if (open != null || !enabled.value) return
        val config = server.value
        open = UsageSession(config?.id, config?.name.orEmpty(), System.currentTimeMillis())
    }

    private fun end() {
        val s = open ?: return
        // Cleared before the insert, so a further non-Connected state finds no session and records
        // nothing twice.
        open = null
        val t = traffic
        traffic = ConnectionStats()
        add(s.copy(durationMs = System.currentTimeMillis() - s.startedAt, uploadBytes = t.uploadBytes, downloadBytes = t.downloadBytes))
    }

    fun add(session: UsageSession) {
        with(session) {
            db.exec(
                "INSERT INTO usage (serverId, serverName, startedAt, durationMs, uploadBytes, downloadBytes) VALUES (?, ?, ?, ?, ?, ?)",
                serverId, serverName, startedAt, durationMs, uploadBytes, downloadBytes,
            )
        }
        _sessions.value = load()
    }

    /** Deletes every recorded session. */
    fun clear() {
        db.exec("DELETE FROM usage")
        _sessions.value = load()
    }

    private fun load() = db.query(
        "SELECT serverId, serverName, startedAt, durationMs, uploadBytes, downloadBytes FROM usage ORDER BY startedAt, id",
    ) { c -> UsageSession(c.getString(0), c.getString(1).orEmpty(), c.getLong(2)!!, c.getLong(3)!!, c.getLong(4)!!, c.getLong(5)!!) }
}
