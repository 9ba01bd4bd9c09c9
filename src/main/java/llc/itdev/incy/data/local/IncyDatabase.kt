/*
 * Creates the SQLite tables through a raw SqlDriver, with no generated queries. Schema.create
 * builds subscriptions, servers, an index and the usage table in one pass. Every statement uses IF
 * NOT EXISTS, so running create or createUsage on a file that already has these tables changes
 * nothing. Schema reports version 1 and its migrate does nothing, so schema changes never run
 * through it.
 */
package llc.itdev.incy.data.local

import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

/**
 * The app database (servers, subscriptions and usage sessions). Query groups take [driver].
 * Columns added later are added by DatabaseFactory's ALTER steps, not here.
 */
class IncyDatabase(val driver: SqlDriver) {

    /**
     * An SqlSchema with synchronous QueryResult.Value results, so create and migrate return
     * QueryResult.Unit directly.
     */
    object Schema : SqlSchema<QueryResult.Value<Unit>> {
        /**
         * Kept at 1, and any other version would reach only the empty migrate below.
         */
        override val version: Long = 1

        override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
            // execute is called with no cache identifier and no bound parameters (the trailing 0).
            // Flags such as isEncrypted and updatedConfig are INTEGER columns that default to 0,
            // since SQLite has no boolean type. networkList defaults to an empty string instead of
            // NULL.
            driver.execute(
                null,
                """
                CREATE TABLE IF NOT EXISTS subscriptions (
                    id TEXT NOT NULL PRIMARY KEY,
                    name TEXT NOT NULL,
                    url TEXT NOT NULL,
                    displayName TEXT,
                    label TEXT,
                    description TEXT,
                    extra TEXT,
                    allowedNetwork TEXT,
                    networkList TEXT NOT NULL DEFAULT '',
                    configJson TEXT,
                    updatedConfig INTEGER NOT NULL DEFAULT 0,
                    bannerTitle TEXT,
                    bannerFallbackUrl TEXT,
                    bannerIconUrl TEXT,
                    supportUrl TEXT,
                    websiteUrl TEXT,
                    channelUrl TEXT,
                    supportEmail TEXT,
                    upload INTEGER,
                    download INTEGER,
                    total INTEGER,
                    expire INTEGER,
                    isEncrypted INTEGER NOT NULL DEFAULT 0,
                    encryptedText TEXT,
                    encryptionKey TEXT,
                    autoRenew INTEGER,
                    notifyAt INTEGER,
                    createdAt INTEGER NOT NULL DEFAULT 0,
                    updatedAt INTEGER
                )
                """.trimIndent(),
                0,
            )
            // subscriptionId is nullable and has no foreign key, so the schema neither requires a
            // matching subscription nor removes servers along with one.
            driver.execute(
                null,
                """
                CREATE TABLE IF NOT EXISTS servers (
                    id TEXT NOT NULL PRIMARY KEY,
                    subscriptionId TEXT,
                    name TEXT NOT NULL,
                    address TEXT NOT NULL,
                    port INTEGER NOT NULL,
                    uuid TEXT NOT NULL DEFAULT '',
                    protocol TEXT NOT NULL,
                    network TEXT NOT NULL DEFAULT 'tcp',
                    security TEXT NOT NULL DEFAULT 'none',
                    sni TEXT,
                    fingerprint TEXT,
                    flow TEXT,
                    publicKey TEXT,
                    shortId TEXT,
                    spiderX TEXT,
                    path TEXT,
                    host TEXT,
                    serviceName TEXT,
                    alpn TEXT,
                    headerType TEXT,
                    encryption TEXT,
                    password TEXT,
                    method TEXT,
                    wgPrivateKey TEXT,
                    wgPublicKey TEXT,
                    extraConfig TEXT,
                    rawUri TEXT,
                    jsonConfig TEXT,
                    fullConfigJson TEXT,
                    remark TEXT,
                    latency INTEGER,
                    sortOrder INTEGER NOT NULL DEFAULT 0,
                    lastUsed INTEGER,
                    connectionCount INTEGER NOT NULL DEFAULT 0,
                    createdAt INTEGER NOT NULL DEFAULT 0
                )
                """.trimIndent(),
                0,
            )
            // Lets lookups and deletes by subscriptionId avoid a full scan of servers.
            driver.execute(null, "CREATE INDEX IF NOT EXISTS servers_subscription ON servers(subscriptionId)", 0)
            // The usage table is made last, through the same function that is run on existing
            // files.
            createUsage(driver)
            return QueryResult.Unit
        }

        /** The connection sessions (UsageRepository); also run on an existing database file. */
        fun createUsage(driver: SqlDriver) {
            // AUTOINCREMENT ids are never reused from deleted rows. serverId may be null, but
            // serverName may not.
            driver.execute(
                null,
                """
                CREATE TABLE IF NOT EXISTS usage (
                    id INTEGER PRIMARY KEY AUTOINCREMENT,
                    serverId TEXT,
                    serverName TEXT NOT NULL,
                    startedAt INTEGER NOT NULL,
                    durationMs INTEGER NOT NULL,
                    uploadBytes INTEGER NOT NULL DEFAULT 0,
                    downloadBytes INTEGER NOT NULL DEFAULT 0
                )
                """.trimIndent(),
                0,
            )
        }

        /**
         * Does nothing for any pair of versions, and the callbacks are never run.
         */
        override fun migrate(
            driver: SqlDriver,
            oldVersion: Long,
            newVersion: Long,
            vararg callbacks: AfterVersion,
        ): QueryResult.Value<Unit> = QueryResult.Unit
    }
}
