/*
 * Keeps the server list from the servers table in a StateFlow and tracks the selected server and
 * its subscription. Every write runs on the IO dispatcher and then calls reload. reload rereads
 * all servers, finds the selected one by name, looks up its subscription with its server count,
 * and then notifies the registered listeners. Latencies, usage counters, renames and deletions all
 * take this write-then-reload path, so observers see the table as it stands after each change.
 */
package llc.itdev.incy.data.subscription

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import llc.itdev.incy.data.local.IncyDatabase
import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.domain.model.Subscription
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.util.NetworkUtils

/**
 * The servers in the database. [configs] is reloaded after every write; the selected server is kept
 * by name in the preferences (lastConfigName), so it survives a subscription refresh and a restart.
 * A latency of -1 marks a failed test, null an untested server.
 */
class ConfigRepository(
    private val database: IncyDatabase,
    private val preferences: PreferencesManager,
) {
    /**
     * Read once, blocking the constructing thread until the preferences flow gives its first
     * value. After that, setActive keeps it in step.
     */
    private var selectedName: String? = runBlocking { preferences.lastConfigNameFlow().first() }
    private val _configs = MutableStateFlow<List<VLESSConfig>>(emptyList())
    private val _selected = MutableStateFlow<VLESSConfig?>(null)
    private val _selectedSubscription = MutableStateFlow<Subscription?>(null)
    private val listeners = mutableListOf<() -> Unit>()

    val configs: StateFlow<List<VLESSConfig>> = _configs.asStateFlow()
    val selectedConfig: StateFlow<VLESSConfig?> = _selected.asStateFlow()
    val activeConfig: StateFlow<VLESSConfig?> get() = selectedConfig
    val selectedSubscription: StateFlow<Subscription?> = _selectedSubscription.asStateFlow()

    init { reload() }

    fun allConfigs(): Flow<List<VLESSConfig>> = configs
    fun selectedConfigFlow(): Flow<VLESSConfig?> = selectedConfig

    /** Called after every write here; SubscriptionRepository listens for the server counts. */
    internal fun onChange(listener: () -> Unit) { synchronized(listeners) { listeners += listener } }

    internal fun reload() {
        val list = database.query("$SELECT_SERVERS ORDER BY rowid", map = ::readServer)
        _configs.value = list
        // Matching is by name, so after a refresh that replaced ids the server with the same name
        // is selected again. If no server has that name, the selection becomes null but
        // selectedName is kept.
        val selected = list.firstOrNull { it.name == selectedName }
        _selected.value = selected
        _selectedSubscription.value = selected?.subscriptionId?.let { id ->
            database.query("$SELECT_SUBSCRIPTIONS WHERE s.id = ?", id, map = ::readSubscription).firstOrNull()
        }
        // The listeners are copied under the lock and called after it is released, so the lock is
        // not held while they run.
        synchronized(listeners) { listeners.toList() }.forEach { it() }
    }

    /**
     * reload follows the block in the same IO context, so by the time a write returns, configs
     * already reflect it.
     */
    private suspend fun write(block: () -> Unit) = withContext(Dispatchers.IO) { block(); reload() }

    fun findByName(name: String): VLESSConfig? = _configs.value.firstOrNull { it.name == name }

    suspend fun setActive(name: String) {
        selectedName = name
        preferences.setLastConfigName(name)
        withContext(Dispatchers.IO) { reload() }
    }

    suspend fun markLastUsed(id: String) = write {
        database.exec("UPDATE servers SET lastUsed = ? WHERE id = ?", System.currentTimeMillis(), id)
    }

    suspend fun recordConnection(id: String) = write {
        database.exec("UPDATE servers SET connectionCount = connectionCount + 1 WHERE id = ?", id)
    }

    suspend fun deleteConfig(id: String) = write { database.exec("DELETE FROM servers WHERE id = ?", id) }

    suspend fun deleteConfigs(ids: Collection<String>) = write {
        database.inTransaction { ids.forEach { database.exec("DELETE FROM servers WHERE id = ?", it) } }
    }

    suspend fun updateConfig(config: VLESSConfig) = write { database.exec(UPSERT_SERVER, *config.row()) }

    suspend fun renameConfig(id: String, newName: String) {
        // Checked before the write because the reload afterwards looks up the selection by the old
        // name and would no longer find it.
        val wasSelected = _selected.value?.id == id
        write { database.exec("UPDATE servers SET name = ? WHERE id = ?", newName, id) }
        // Moves the stored selection to the new name, which triggers another reload that selects
        // the renamed server.
        if (wasSelected) setActive(newName)
    }

    /** Adds or updates [configs] (matched by id). */
    suspend fun addConfigs(configs: List<VLESSConfig>) = write {
        database.inTransaction { configs.forEach { database.exec(UPSERT_SERVER, *it.row()) } }
    }

    /** Replaces all servers of one subscription by [configs]. */
    suspend fun replaceSubscriptionConfigs(subscriptionId: String, configs: List<VLESSConfig>) = write {
        database.inTransaction {
            // The delete and the inserts run in one transaction, so servers no longer listed are
            // removed in the same commit that adds the new ones.
            database.exec("DELETE FROM servers WHERE subscriptionId = ?", subscriptionId)
            configs.forEach { database.exec(UPSERT_SERVER, *it.copy(subscriptionId = subscriptionId).row()) }
        }
    }

    /**
     * Every single-server latency setter goes through applyLatencies. updatePingResult can store
     * null, which marks the server as untested again.
     */
    suspend fun updatePingResult(id: String, ms: Int?) = applyLatencies(listOf(id to ms))
    suspend fun updatePing(id: String, ms: Int) = applyLatencies(listOf(id to ms))
    suspend fun updateLatency(id: String, ms: Int) = applyLatencies(listOf(id to ms))
    suspend fun saveLatencies(latencies: List<Pair<String, Int>>) = applyLatencies(latencies)

    suspend fun applyLatencies(latencies: List<Pair<String, Int?>>) = write {
        database.inTransaction {
            latencies.forEach { (id, ms) -> database.exec("UPDATE servers SET latency = ? WHERE id = ?", ms, id) }
        }
    }

    /** TCP connect time in ms to the selected server, or null when none is selected or it cannot be reached. */
    suspend fun testLatency(): Int? {
        val config = _selected.value ?: return null
        // The timeout preference is in seconds; for example, 3 becomes 3000 ms.
        val timeoutMs = preferences.pingTimeout.first() * 1000
        return withContext(Dispatchers.IO) { NetworkUtils.connectMs(config.address, config.port, timeoutMs) }
    }
}
