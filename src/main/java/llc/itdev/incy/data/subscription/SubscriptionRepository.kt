/*
 * Keeps a state flow of the stored subscriptions and downloads each one's server list over HTTP.
 * The flow is filled from the database when the repository is built, and again whenever the config
 * repository reports a change. Every write goes to the database and then asks for a reload, either
 * directly or through the config repository. A refresh works in steps: it takes the subscription
 * from the current list, fetches its URL, parses the headers and body, hands the parsed servers to
 * the config repository, and stores the subscription again with new traffic numbers, title and
 * time.
 */
package llc.itdev.incy.data.subscription

import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import llc.itdev.incy.data.local.IncyDatabase
import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.domain.model.Subscription
import llc.itdev.incy.domain.model.UserInfo
import llc.itdev.incy.service.AppLog
import llc.itdev.incy.service.ConfigParser

/**
 * The subscriptions in the database, in their stored order. A refresh downloads the list behind
 * [Subscription.base], keeps the provider's traffic numbers (`subscription-userinfo`) and title
 * (`profile-title`), and replaces the subscription's servers with the parsed ones.
 */
class SubscriptionRepository(
    private val database: IncyDatabase,
    private val configRepository: ConfigRepository,
    private val preferences: PreferencesManager,
) {
    /**
     * Replaced as a whole by reload. subscriptions.value is the snapshot that saveOrder, refresh
     * and refreshSubscription look ids up in.
     */
    private val _subscriptions = MutableStateFlow<List<Subscription>>(emptyList())
    val subscriptions: StateFlow<List<Subscription>> = _subscriptions.asStateFlow()

    /**
     * The list is filled before the change callback is registered, so the flow holds the stored
     * rows as soon as the repository exists.
     */
    init {
        reload()
        configRepository.onChange { reload() }
    }

    private fun reload() {
        // Sorted by orderIndex, then by creation time for rows that share an index.
        _subscriptions.value = database.query("$SELECT_SUBSCRIPTIONS ORDER BY s.orderIndex, s.createdAt", map = ::readSubscription)
    }

    fun subscriptionsFlow(): Flow<List<Subscription>> = subscriptions
    fun getSubscriptions(): Flow<List<Subscription>> = subscriptions
    /**
     * Emits null while no subscription has the id, including for a null id. distinctUntilChanged
     * drops repeats when only other subscriptions change.
     */
    fun findByIdFlow(id: String?): Flow<Subscription?> =
        subscriptions.map { list -> list.firstOrNull { it.id == id } }.distinctUntilChanged()

    /** Stores [sub] (added or changed, matched by id). */
    suspend fun save(sub: Subscription) = withContext(Dispatchers.IO) {
        // An upsert keeps one row per id, so saving an existing subscription overwrites it.
        database.exec(UPSERT_SUBSCRIPTION, *sub.row())
        configRepository.reload()
    }

    /** Stores a new subscription and loads its servers. */
    suspend fun addSubscription(sub: Subscription) {
        save(sub)
        // Runs after save because refreshSubscription looks the id up in subscriptions.value and
        // returns without fetching when the id is not there.
        refreshSubscription(sub.id)
    }

    /** Stores the order of the subscriptions: each one's [Subscription.sortOrder] is its place in [ids]. */
    suspend fun saveOrder(ids: List<String>) = withContext(Dispatchers.IO) {
        // Only subscriptions in the current list are rewritten. Unknown ids are skipped, and
        // subscriptions left out of ids keep their old sortOrder. For ids = [b, a], b gets 0 and a
        // gets 1.
        val byId = subscriptions.value.associateBy { it.id }
        // All rows are written in one transaction, so the order is stored as a whole.
        database.inTransaction {
            ids.forEachIndexed { i, id -> byId[id]?.let { database.exec(UPSERT_SUBSCRIPTION, *it.copy(sortOrder = i).row()) } }
        }
        reload()
    }

    suspend fun deleteSubscription(id: String) = deleteSubscriptions(listOf(id))

    /** Deletes the subscriptions and their servers. */
    suspend fun deleteSubscriptions(ids: List<String>) = withContext(Dispatchers.IO) {
        database.inTransaction {
            ids.forEach {
                // Each subscription's servers are deleted first, then its row, all in the same
                // transaction.
                database.exec("DELETE FROM servers WHERE subscriptionId = ?", it)
                database.exec("DELETE FROM subscriptions WHERE id = ?", it)
            }
        }
        configRepository.reload()
    }

    /** Refreshes every subscription; one that fails is logged and the others go on. */
    suspend fun refresh() {
        // Walks the snapshot taken at the start, one subscription after another. An exception from
        // one, such as an HTTP error or a title that is not valid Base64, is only logged.
        subscriptions.value.forEach { sub ->
            try {
                refreshSubscription(sub.id)
            } catch (e: Exception) {
                AppLog.w(TAG, "Refresh of ${sub.displayName()} failed: ${e.message}")
            }
        }
    }

    suspend fun updateAll() = refresh()
    suspend fun updateSubscription(id: String) = refreshSubscription(id)

    suspend fun refreshSubscription(id: String) {
        // An id that is not in the current list returns without error and without fetching.
        val sub = subscriptions.value.firstOrNull { it.id == id } ?: return
        // The stored timeout is in seconds. It bounds both the connection and the whole request.
        val timeout = Duration.ofSeconds(preferences.subscriptionFetchTimeout().first().toLong())
        val response = withContext(Dispatchers.IO) {
            // A new client is built for every refresh, and it follows redirects.
            val client = HttpClient.newBuilder().connectTimeout(timeout)
                .followRedirects(HttpClient.Redirect.NORMAL).build()
            val request = HttpRequest.newBuilder(URI(sub.base.trim())).timeout(timeout)
                .header("User-Agent", USER_AGENT).GET().build()
            client.send(request, HttpResponse.BodyHandlers.ofString())
        }
        // A status outside 200..299 throws before anything is parsed or stored, so the old servers
        // and numbers stay.
        if (response.statusCode() !in 200..299) throw IOException("HTTP ${response.statusCode()} from ${sub.base}")
        val headers = response.headers()
        // A missing header keeps the stored traffic numbers, through the fallback in the copy
        // below.
        val info = headers.firstValue("subscription-userinfo").orElse(null)?.let(::parseUserInfo)
        // A missing or blank title leaves it null.
        val title = headers.firstValue("profile-title").orElse(null)?.let(::decodeTitle)?.takeIf { it.isNotBlank() }
        val configs = ConfigParser.parseSubscription(response.body(), sub.id)
        // The servers are replaced before the subscription row is saved.
        configRepository.replaceSubscriptionConfigs(sub.id, configs)
        // displayName is filled from the provider title only while the user has none. updatedAt is
        // in epoch milliseconds.
        save(sub.copy(
            userInfo = info ?: sub.userInfo,
            displayName = sub.displayName ?: title,
            updatedAt = System.currentTimeMillis(),
        ))
        AppLog.i(TAG, "Subscription ${sub.displayName()} refreshed: ${configs.size} servers")
    }

    private companion object {
        const val TAG = "Subscriptions"
        const val USER_AGENT = "Incy"

        /** `upload=1; download=2; total=3; expire=4` */
        fun parseUserInfo(value: String): UserInfo {
            // Parts without '=' or with a non-numeric value are dropped. Values are read as
            // decimals and truncated, so "total=1.5e9" gives 1500000000. Keys are trimmed and
            // lower-cased, and a repeated key keeps its last value.
            val map = value.split(';').mapNotNull { part ->
                val (k, v) = part.split('=', limit = 2).takeIf { it.size == 2 } ?: return@mapNotNull null
                v.trim().toDoubleOrNull()?.let { k.trim().lowercase() to it.toLong() }
            }.toMap()
            // A missing upload or download counts as 0. A missing total or expire stays null,
            // which UserInfo reads as unlimited and no expiry.
            return UserInfo(map["upload"] ?: 0, map["download"] ?: 0, map["total"], map["expire"])
        }

        /** A title may come as `base64:<text>`. */
        fun decodeTitle(value: String): String =
            if (value.startsWith("base64:")) String(Base64.getDecoder().decode(value.removePrefix("base64:").trim()))
            else value.trim()
    }
}
