package llc.itdev.incy.data.local

import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import java.util.Properties
import llc.itdev.incy.platform.AppPlatform
import llc.itdev.incy.platform.PlatformInfo

/**
 * JVM factory for SQLDelight database.
 */
object DatabaseFactory {

    fun createDatabase(): IncyDatabase {
        val dbFile = AppPlatform.getDatabaseFile()
        val parent = dbFile.parentFile
        if (parent != null && !parent.exists()) {
            val created = parent.mkdirs()
            // mkdirs() also returns false when another process created the directory at the same
            // moment, so exists() is rechecked. A real failure is only logged; opening the driver
            // then fails on its own.
            if (!created && !parent.exists()) {
                System.err.println("[DB] FATAL: Failed to create database directory: ${parent.absolutePath}")
            }
        }

        val absolutePath = dbFile.absolutePath
        // Goes to stderr so the resolved path and directory state show up even when the directory
        // could not be created.
        System.err.println("[DB] Database path: $absolutePath (exists=${dbFile.exists()}, dir=${parent?.exists()})")
        val jdbcUrl = "jdbc:sqlite:$absolutePath"
        val props = Properties().apply {
            // Write-ahead logging lets readers proceed while a write is in progress.
            put("journal_mode", "WAL")
        }
        val driver = JdbcSqliteDriver(jdbcUrl, props)

        // Initialize schema while user_version is still 0. A direct
        // servers-table check guards against creating tables that
        // already exist.
        val currentVersion = driver.executeQuery(
            identifier = null,
            sql = "PRAGMA user_version",
            mapper = { cursor ->
                app.cash.sqldelight.db.QueryResult.Value(
                    if (cursor.next().value) cursor.getLong(0)?.toInt() ?: 0 else 0
                )
            },
            parameters = 0,
        ).value
        // Only version 0 triggers creation, and the version is only ever set to 1, so the ALTER
        // TABLE steps below run on every launch rather than being gated by version.
        if (currentVersion == 0) {
            // Double-check by presence of a core table. If the DB has tables,
            // don't try to CREATE again.
            val hasServers = driver.executeQuery(
                identifier = null,
                sql = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='servers'",
                mapper = { cursor ->
                    app.cash.sqldelight.db.QueryResult.Value(
                        cursor.next().value && (cursor.getLong(0) ?: 0) > 0
                    )
                },
                parameters = 0,
            ).value
            // A database with tables but user_version 0 gets no CREATE, which would fail on
            // existing tables, and is just stamped as version 1.
            if (!hasServers) {
                // If the created schema already includes a column added below, that ALTER throws
                // and the catch skips it.
                IncyDatabase.Schema.create(driver)
            }
            // Mark initialised either way — even if we short-circuited because
            // tables already existed.
            driver.execute(null, "PRAGMA user_version = 1", 0)
        }

        // ── Schema migrations (idempotent) ──
        // New columns are added here.
        // All ALTER TABLE statements are wrapped in try-catch because SQLite
        // throws "duplicate column name" when the column already exists.
        try {
            // SQLite rejects adding a NOT NULL column without a non-null default; the default 0
            // fills every existing row.
            driver.execute(
                null,
                "ALTER TABLE subscriptions ADD COLUMN orderIndex INTEGER NOT NULL DEFAULT 0",
                0,
            )
        } catch (_: Exception) {
            // Column already exists — ignore.
        }

        // Servers — per-row WireGuard values. All columns nullable, so rows
        // from other transports keep them NULL.
        try {
            driver.execute(
                null,
                "ALTER TABLE servers ADD COLUMN wgAddress TEXT",
                0,
            )
        } catch (_: Exception) {
            // Column already exists — ignore.
        }
        try {
            driver.execute(
                null,
                "ALTER TABLE servers ADD COLUMN wgReserved TEXT",
                0,
            )
        } catch (_: Exception) {
            // Column already exists — ignore.
        }
        try {
            driver.execute(
                null,
                "ALTER TABLE servers ADD COLUMN wgMtu INTEGER",
                0,
            )
        } catch (_: Exception) {
            // Column already exists — ignore.
        }
        // Sub-level routing profile name, stored on Subscription.
        try {
            driver.execute(
                null,
                "ALTER TABLE subscriptions ADD COLUMN routingProfileName TEXT",
                0,
            )
        } catch (_: Exception) {
            // Column already exists — ignore.
        }
        // Noise settings for a server.
        try {
            driver.execute(
                null,
                "ALTER TABLE servers ADD COLUMN noises TEXT",
                0,
            )
        } catch (_: Exception) {
            // Column already exists — ignore.
        }
        // Per-subscription showOnHome flag. Nullable; NULL when unset.
        try {
            driver.execute(
                null,
                "ALTER TABLE subscriptions ADD COLUMN showOnHome INTEGER",
                0,
            )
        } catch (_: Exception) {
            // Column already exists — ignore.
        }
        // WireGuard preshared key, allowed IPs and persistent keepalive.
        // All nullable; we only need the columns to exist.
        try {
            driver.execute(
                null,
                "ALTER TABLE servers ADD COLUMN wgPresharedKey TEXT",
                0,
            )
        } catch (_: Exception) {
            // Column already exists — ignore.
        }
        try {
            driver.execute(
                null,
                "ALTER TABLE servers ADD COLUMN wgAllowedIPs TEXT",
                0,
            )
        } catch (_: Exception) {
            // Column already exists — ignore.
        }
        try {
            driver.execute(
                null,
                "ALTER TABLE servers ADD COLUMN wgPersistentKeepalive INTEGER",
                0,
            )
        } catch (_: Exception) {
            // Column already exists — ignore.
        }
        // Per-server DNS override.
        try {
            driver.execute(
                null,
                "ALTER TABLE servers ADD COLUMN wgDns TEXT",
                0,
            )
        } catch (_: Exception) {
            // Column already exists — ignore.
        }
        // Custom display name for a subscription. Nullable.
        try {
            driver.execute(
                null,
                "ALTER TABLE subscriptions ADD COLUMN customName TEXT",
                0,
            )
        } catch (_: Exception) {
            // Column already exists — ignore.
        }
        try {
            driver.execute(
                null,
                "ALTER TABLE subscriptions ADD COLUMN importedViaCrypt1 INTEGER NOT NULL DEFAULT 0",
                0,
            )
        } catch (_: Exception) {
            // exists
        }
        try {
            driver.execute(
                null,
                "ALTER TABLE subscriptions ADD COLUMN fallbackHostsCsv TEXT NOT NULL DEFAULT ''",
                0,
            )
        } catch (_: Exception) {
            // exists
        }
        // hideUrl flag as an int (0/1); default 0 so existing rows are not
        // flipped to "hidden".
        try {
            // Existing rows read 0 here, so they stay visible after the upgrade.
            driver.execute(
                null,
                "ALTER TABLE subscriptions ADD COLUMN hideUrl INTEGER NOT NULL DEFAULT 0",
                0,
            )
        } catch (_: Exception) {
            // Column already exists — ignore.
        }
        // Banner columns. All nullable text columns.
        try {
            driver.execute(null, "ALTER TABLE subscriptions ADD COLUMN bannerText TEXT", 0)
        } catch (_: Exception) {
            // exists
        }
        try {
            driver.execute(null, "ALTER TABLE subscriptions ADD COLUMN bannerButtonText TEXT", 0)
        } catch (_: Exception) {
            // exists
        }
        try {
            driver.execute(null, "ALTER TABLE subscriptions ADD COLUMN bannerButtonUrl TEXT", 0)
        } catch (_: Exception) {
            // exists
        }
        try {
            driver.execute(null, "ALTER TABLE subscriptions ADD COLUMN bannerBgColor TEXT", 0)
        } catch (_: Exception) {
            // exists
        }
        try {
            driver.execute(null, "ALTER TABLE subscriptions ADD COLUMN bannerButtonColor TEXT", 0)
        } catch (_: Exception) {
            // exists
        }
        // hideCheck flag as an int (0/1); default 0 so existing rows are
        // unchanged.
        try {
            driver.execute(
                null,
                "ALTER TABLE subscriptions ADD COLUMN hideCheck INTEGER NOT NULL DEFAULT 0",
                0,
            )
        } catch (_: Exception) {
            // Column already exists — ignore.
        }

        // Restrict DB file to owner-only access on every launch.
        // Any failure here is swallowed, so the database still opens with whatever permissions the
        // file already had.
        try {
            // java.io.File permission calls cannot express owner-only access on Windows, so a
            // platform helper handles that case.
            if (PlatformInfo.isWindows()) {
                PlatformInfo.restrictWindowsPermissions(dbFile.absolutePath)
            } else {
                // Order matters: clearing read for everyone first and then granting it to the
                // owner only leaves owner-only read; the reverse order would also strip the
                // owner's access.
                dbFile.setReadable(false, false)
                dbFile.setReadable(true, true)
                // Same clear-then-grant pattern for write; the boolean results are ignored, so a
                // refused change leaves the old bits in place.
                dbFile.setWritable(false, false)
                dbFile.setWritable(true, true)
                // Execute is cleared for everyone and never granted back.
                dbFile.setExecutable(false, false)
            }
        } catch (_: Exception) {
            // Best-effort — ignore the error.
        }

        // The database takes over this driver; it is not closed here.
        return IncyDatabase(driver)
    }
}
