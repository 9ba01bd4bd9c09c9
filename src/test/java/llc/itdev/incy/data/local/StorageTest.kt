/*
 * Tests local storage against a temporary user.home. The database is created, migrated and
 * reopened with its rows intact, preferences carry over to a new PreferencesManager, and several
 * database instances can open one file at once.
 */
package llc.itdev.incy.data.local

import app.cash.sqldelight.db.QueryResult
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import llc.itdev.incy.data.subscription.ConfigRepository
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.platform.AppPlatform
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class StorageTest {
    private lateinit var home: File
    private var oldHome: String? = null

    @Before
    fun setUp() {
        oldHome = System.getProperty("user.home")
        home = Files.createTempDirectory("incy-home").toFile()
        // Each test gets its own empty home, so the database and preferences files are created
        // fresh.
        System.setProperty("user.home", home.absolutePath)
    }

    @After
    fun tearDown() {
        System.setProperty("user.home", oldHome!!)
    }

    /**
     * Reads column names from SQLite's table_info, whose second result column (index 1) holds the
     * name.
     */
    private fun columns(db: IncyDatabase, table: String): List<String> =
        db.driver.executeQuery(null, "PRAGMA table_info($table)", { c ->
            QueryResult.Value(buildList { while (c.next().value) add(c.getString(1)!!) })
        }, 0).value

    @Test
    fun databaseIsCreatedMigratedAndReopened() {
        val first = DatabaseFactory.createDatabase()
        assertTrue(AppPlatform.getDatabaseFile().absolutePath.startsWith(home.absolutePath))
        // The row is inserted in raw SQL and the driver is closed before reopening, so the second
        // open must find both the row and the migrated columns.
        first.driver.execute(null, "INSERT INTO servers (id, name, address, port, protocol, wgDns) VALUES ('s1', 'A', 'h', 443, 'vless', '1.1.1.1')", 0)
        first.driver.close()

        val second = DatabaseFactory.createDatabase()
        assertTrue(columns(second, "servers").containsAll(listOf("rawUri", "latency", "wgAddress", "wgDns")))
        assertTrue(columns(second, "subscriptions").containsAll(listOf("url", "orderIndex", "hideUrl", "hideCheck")))
        val count = second.driver.executeQuery(null, "SELECT count(*) FROM servers", { c ->
            QueryResult.Value(if (c.next().value) c.getLong(0) else null)
        }, 0).value
        assertEquals(1L, count)
        second.driver.close()
    }

    @Test
    fun preferencesSurviveANewInstance() = runBlocking {
        val prefs = PreferencesManager()
        assertEquals(emptySet<String>(), prefs.hiddenIds.first())
        prefs.saveHiddenIds(setOf("a", "b"))
        prefs.setPingMethod("tcp")
        assertEquals(setOf("a", "b"), prefs.hiddenIds.first())
        // setPingMethod is read back through latencyTestMethod here and through pingMethod below,
        // so both flows report the one stored value.
        assertEquals("tcp", prefs.latencyTestMethod.first())

        val reopened = PreferencesManager()
        assertEquals(setOf("a", "b"), reopened.hiddenIds.first())
        assertEquals("tcp", reopened.pingMethod.first())
        // Never set, so this checks the default of 5.
        assertEquals(5, reopened.pingTimeout.first())
    }

    @Test
    fun anExistingDatabaseOpensTwiceWhileInUse() = runBlocking {
        val prefs = PreferencesManager()
        ConfigRepository(DatabaseFactory.createDatabase(), prefs).addConfigs(listOf(VLESSConfig("s1", "A", "h", 443)))
        val (one, two) = List(2) { DatabaseFactory.createDatabase() }
        ConfigRepository(one, prefs).renameConfig("s1", "B")
        // The repository on two is built after the rename, so it reads the row written through one
        // while both instances stay open.
        assertEquals(listOf("B"), ConfigRepository(two, prefs).configs.value.map { it.name })
        val version = two.driver.executeQuery(null, "PRAGMA user_version", { c -> QueryResult.Value(c.next().value && c.getLong(0) == 1L) }, 0).value
        assertTrue(version)
    }
}
