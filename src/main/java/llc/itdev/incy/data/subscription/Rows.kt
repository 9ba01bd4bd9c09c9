/*
 * Holds the raw SQL helpers and row mappings used by the server and subscription repositories.
 * query and exec bind positional arguments by their runtime type and run under the database
 * object's lock. inTransaction takes the same lock around a SQLDelight transaction, so calls from
 * different threads run one at a time. The column lists drive both the SELECT text and the upsert
 * statements, so the order of SERVER_COLS and SUB_COLS must match the row() arrays and the cursor
 * indices in the readers. Subscription settings are stored as JSON text in a single column.
 */
package llc.itdev.incy.data.subscription

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import llc.itdev.incy.data.local.IncyDatabase
import llc.itdev.incy.domain.model.ProxyProtocol
import llc.itdev.incy.domain.model.Subscription
import llc.itdev.incy.domain.model.SubscriptionConfig
import llc.itdev.incy.domain.model.UserInfo
import llc.itdev.incy.domain.model.VLESSConfig
import org.json.JSONArray
import org.json.JSONObject

/** SQL of both repositories: values are bound as parameters, calls are serialised on the database. */
internal fun <T> IncyDatabase.query(sql: String, vararg args: Any?, map: (SqlCursor) -> T): List<T> = synchronized(this) {
    // The mapper collects every row into a list while the cursor is open, so map must read the
    // cursor only inside this callback.
    driver.executeQuery(null, sql, { c ->
        QueryResult.Value(buildList { while (c.next().value) add(map(c)) })
    }, args.size) { args.forEachIndexed { i, a -> bind(i, a) } }.value
}

internal fun IncyDatabase.exec(sql: String, vararg args: Any?) {
    synchronized(this) { driver.execute(null, sql, args.size) { args.forEachIndexed { i, a -> bind(i, a) } } }
}

/** Runs [body] in one transaction. */
internal fun IncyDatabase.inTransaction(body: () -> Unit) = synchronized(this) {
    // Creates a new anonymous Transacter on each call. exec inside body takes the same lock again,
    // which works because synchronized is reentrant on the same thread.
    object : TransacterImpl(driver) {}.transaction { body() }
}

/**
 * Maps Kotlin values to SQLite types: Int, Long and Boolean become integers (true is 1), null is
 * bound as a null string, and anything else is stored as its toString text.
 */
private fun app.cash.sqldelight.db.SqlPreparedStatement.bind(i: Int, a: Any?) = when (a) {
    null -> bindString(i, null)
    is String -> bindString(i, a)
    is Int -> bindLong(i, a.toLong())
    is Long -> bindLong(i, a)
    is Boolean -> bindLong(i, if (a) 1L else 0L)
    else -> bindString(i, a.toString())
}

/**
 * Builds an insert that adds createdAt after the listed columns. When the id already exists, it
 * updates every listed column except the first from the new values and leaves createdAt untouched,
 * so the first column must be id. For columns a and b it gives INSERT INTO t (a, b, createdAt)
 * VALUES (?, ?, ?) ON CONFLICT(id) DO UPDATE SET b = excluded.b.
 */
private fun upsert(table: String, cols: List<String>) =
    "INSERT INTO $table (${cols.joinToString()}, createdAt) VALUES (${cols.joinToString { "?" }}, ?) " +
        "ON CONFLICT(id) DO UPDATE SET ${cols.drop(1).joinToString { "$it = excluded.$it" }}"

// ---- servers ----

private val SERVER_COLS = listOf(
    "id", "subscriptionId", "name", "address", "port", "uuid", "protocol", "network", "security", "sni",
    "fingerprint", "flow", "path", "host", "extraConfig", "rawUri", "fullConfigJson", "latency", "password", "method", "encryption", "publicKey",
    "shortId", "spiderX", "serviceName", "alpn", "headerType", "wgPrivateKey", "wgPublicKey", "wgAddress",
)
internal val SELECT_SERVERS = "SELECT ${SERVER_COLS.joinToString()} FROM servers"
internal val UPSERT_SERVER = upsert("servers", SERVER_COLS)

/**
 * Gives 30 values in SERVER_COLS order plus the current time for createdAt. The protocol is stored
 * by its scheme, and pingMs goes into latency.
 */
internal fun VLESSConfig.row(): Array<Any?> = arrayOf(
    id, subscriptionId, name, address, port, uuid, protocol.scheme, network, security, sni,
    fingerprint, flow, transportPath, transportHost, extraConfig, rawUri, fullConfigJson, pingMs, password, method, encryption, publicKey,
    shortId, spiderX, serviceName, alpn, headerType, wgPrivateKey, wgPublicKey, wgAddress,
    System.currentTimeMillis(),
)

/**
 * The protocol is read as a scheme first, then as an enum constant name, and falls back to VLESS.
 * A missing network becomes tcp and a missing security becomes none.
 */
internal fun readServer(c: SqlCursor) = VLESSConfig(
    id = c.getString(0)!!, subscriptionId = c.getString(1), name = c.getString(2)!!, address = c.getString(3)!!,
    port = c.getLong(4)!!.toInt(), uuid = c.getString(5).orEmpty(),
    protocol = c.getString(6)!!.let { p -> ProxyProtocol.fromScheme(p) ?: ProxyProtocol.entries.firstOrNull { it.name == p } ?: ProxyProtocol.VLESS },
    network = c.getString(7) ?: "tcp", security = c.getString(8) ?: "none", sni = c.getString(9),
    fingerprint = c.getString(10), flow = c.getString(11), transportPath = c.getString(12), transportHost = c.getString(13),
    extraConfig = c.getString(14), rawUri = c.getString(15), fullConfigJson = c.getString(16), pingMs = c.getLong(17)?.toInt(),
    password = c.getString(18), method = c.getString(19), encryption = c.getString(20), publicKey = c.getString(21),
    shortId = c.getString(22), spiderX = c.getString(23), serviceName = c.getString(24), alpn = c.getString(25),
    headerType = c.getString(26), wgPrivateKey = c.getString(27), wgPublicKey = c.getString(28), wgAddress = c.getString(29),
)

// ---- subscriptions ----

private val SUB_COLS = listOf(
    "id", "name", "url", "customName", "label", "description", "extra", "allowedNetwork", "updatedConfig",
    "networkList", "configJson", "routingProfileName", "orderIndex", "updatedAt", "isEncrypted", "encryptedText",
    "encryptionKey", "channelUrl", "supportUrl", "websiteUrl", "supportEmail", "bannerText", "bannerTitle",
    "bannerButtonUrl", "bannerFallbackUrl", "bannerButtonText", "bannerIconUrl", "upload", "download", "total",
    "expire", "autoRenew", "notifyAt",
)
/**
 * The correlated subquery adds the server count as the 34th column, which is index 33 in
 * readSubscription.
 */
internal val SELECT_SUBSCRIPTIONS = "SELECT ${SUB_COLS.joinToString { "s.$it" }}, " +
    "(SELECT count(*) FROM servers v WHERE v.subscriptionId = s.id) FROM subscriptions s"
internal val UPSERT_SUBSCRIPTION = upsert("subscriptions", SUB_COLS)

/**
 * Some column names differ from the field names: base goes to url, displayName to customName,
 * routingProfileId to routingProfileName, sortOrder to orderIndex and bannerUrl to
 * bannerButtonUrl. The network list is joined with newlines.
 */
internal fun Subscription.row(): Array<Any?> = arrayOf(
    id, name, base, displayName, label, description, extra, allowedNetwork, updatedConfig,
    updatedNetworkList.joinToString("\n"), config?.let(::configToJson), routingProfileId, sortOrder, updatedAt,
    isEncrypted, encryptedText, encryptionKey, channelUrl, supportUrl, websiteUrl, supportEmail, bannerText, bannerTitle,
    bannerUrl, bannerFallbackUrl, bannerButtonText, bannerIconUrl, userInfo?.upload, userInfo?.download, userInfo?.total,
    userInfo?.expireAt, autoRenew, notifyAt, System.currentTimeMillis(),
)

internal fun readSubscription(c: SqlCursor): Subscription {
    val s = { i: Int -> c.getString(i) }
    // User info is null only when upload, download, total and expire are all null; otherwise a
    // missing upload or download counts as 0.
    val info = if ((27..30).all { c.getLong(it) == null }) null
        else UserInfo(c.getLong(27) ?: 0, c.getLong(28) ?: 0, c.getLong(29), c.getLong(30))
    // isEncrypted is true only for the stored value 1. autoRenew stays null when its column is
    // null, and empty lines in the network list are dropped.
    return Subscription(
        id = s(0)!!, name = s(1)!!, base = s(2)!!, displayName = s(3), label = s(4), description = s(5), extra = s(6),
        allowedNetwork = s(7), updatedConfig = c.getLong(8) ?: 0, updatedNetworkList = s(9).orEmpty().lines().filter { it.isNotEmpty() },
        config = s(10)?.let(::configFromJson), routingProfileId = s(11), sortOrder = c.getLong(12)?.toInt() ?: 0,
        updatedAt = c.getLong(13), isEncrypted = c.getLong(14) == 1L, encryptedText = s(15).orEmpty(),
        encryptionKey = s(16).orEmpty(), channelUrl = s(17), supportUrl = s(18), websiteUrl = s(19), supportEmail = s(20),
        bannerText = s(21), bannerTitle = s(22), bannerUrl = s(23), bannerFallbackUrl = s(24), bannerButtonText = s(25),
        bannerIconUrl = s(26), userInfo = info, autoRenew = c.getLong(31)?.let { it == 1L }, notifyAt = c.getLong(32),
        serverCount = c.getLong(33)?.toInt() ?: 0,
    )
}

// ---- SubscriptionConfig as JSON (column configJson) ----

private fun JSONObject.s(k: String): String? = optString(k, null)
/**
 * Unlike optBoolean, this gives null for a missing or JSON-null key, so an unset flag stays
 * distinct from false.
 */
private fun JSONObject.b(k: String): Boolean? = if (has(k) && !isNull(k)) getBoolean(k) else null

/**
 * services is always written and the other sections only when present. A null field value makes
 * put drop its key.
 */
internal fun configToJson(c: SubscriptionConfig): String = JSONObject().apply {
    c.services.let {
        put("services", JSONObject().put("networkList", JSONArray(it.networkList)).put("allowedNetwork", it.allowedNetwork)
            .put("displayName", it.displayName).put("extra", it.extra).put("pingMethod", it.pingMethod).put("theme", it.theme))
    }
    c.providerTheme?.let {
        put("providerTheme", JSONObject().put("isEnabled", it.isEnabled).put("primaryColor", it.primaryColor)
            .put("backgroundColor", it.backgroundColor).put("cardColor", it.cardColor))
    }
    c.premiumSettings?.let {
        put("premiumSettings", JSONObject().put("enabled", it.enabled).put("bannerEnabled", it.bannerEnabled)
            .put("bannerText", it.bannerText).put("bannerTitle", it.bannerTitle).put("bannerUrl", it.bannerUrl)
            .put("bannerButtonText", it.bannerButtonText).put("bannerIconUrl", it.bannerIconUrl)
            .put("expiryBannerEnabled", it.expiryBannerEnabled).put("expiryBannerText", it.expiryBannerText)
            .put("expiryBannerTitle", it.expiryBannerTitle).put("expiryBannerUrl", it.expiryBannerUrl)
            .put("expiryBannerButtonText", it.expiryBannerButtonText).put("expiryBannerIconUrl", it.expiryBannerIconUrl)
            .put("selectableText", it.selectableText))
    }
    c.premium?.let {
        put("premium", JSONObject().put("botHandle", it.botHandle).put("botLink", it.botLink)
            .put("channelHandle", it.channelHandle).put("channelLink", it.channelLink)
            .put("supportHandle", it.supportHandle).put("supportLink", it.supportLink))
    }
    put("logoUrl", c.logoUrl)
}.toString()

/**
 * Throws if the text is not valid JSON. Missing sections read back as null, except services, which
 * becomes an empty section. s returns null for a missing key.
 */
internal fun configFromJson(text: String): SubscriptionConfig {
    val o = JSONObject(text)
    val sv = o.optJSONObject("services") ?: JSONObject()
    val nl = sv.optJSONArray("networkList") ?: JSONArray()
    return SubscriptionConfig(
        services = SubscriptionConfig.Services(List(nl.length()) { nl.getString(it) }, sv.s("allowedNetwork"),
            sv.s("displayName"), sv.s("extra"), sv.s("pingMethod"), sv.s("theme")),
        providerTheme = o.optJSONObject("providerTheme")?.let {
            // isEnabled falls back to false when missing, because optBoolean is used here rather
            // than b.
            SubscriptionConfig.ProviderTheme(it.optBoolean("isEnabled"), it.s("primaryColor"), it.s("backgroundColor"), it.s("cardColor"))
        },
        premiumSettings = o.optJSONObject("premiumSettings")?.let {
            SubscriptionConfig.PremiumSettings(it.optBoolean("enabled"), it.b("bannerEnabled"), it.s("bannerText"),
                it.s("bannerTitle"), it.s("bannerUrl"), it.s("bannerButtonText"), it.s("bannerIconUrl"),
                it.b("expiryBannerEnabled"), it.s("expiryBannerText"), it.s("expiryBannerTitle"), it.s("expiryBannerUrl"),
                it.s("expiryBannerButtonText"), it.s("expiryBannerIconUrl"), it.s("selectableText"))
        },
        premium = o.optJSONObject("premium")?.let {
            SubscriptionConfig.Premium(it.s("botHandle"), it.s("botLink"), it.s("channelHandle"), it.s("channelLink"),
                it.s("supportHandle"), it.s("supportLink"))
        },
        logoUrl = o.s("logoUrl"),
    )
}
