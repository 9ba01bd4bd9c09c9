package llc.itdev.incy.service

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.nio.file.Files
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import llc.itdev.incy.data.local.DatabaseFactory
import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.data.subscription.ConfigRepository
import llc.itdev.incy.data.subscription.RoutingRepository
import llc.itdev.incy.data.subscription.SubscriptionRepository
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.util.NetworkUtils
import llc.itdev.incy.viewmodel.ServersViewModel
import llc.itdev.incy.viewmodel.VpnViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class PingTest {
    private lateinit var home: File
    private var oldHome: String? = null
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { it.sendResponseHeaders(204, -1); it.close() }
    }
    private val url get() = "http://127.0.0.1:${http.address.port}/generate_204"

    @Before
    fun setUp() {
        oldHome = System.getProperty("user.home")
        home = Files.createTempDirectory("incy-home").toFile()
        System.setProperty("user.home", home.absolutePath)
        System.setProperty("xray.path", File("stubs/xray/xray").absolutePath)
        http.start()
    }

    @After
    fun tearDown() {
        http.stop(0)
        System.clearProperty("xray.path")
        System.setProperty("user.home", oldHome!!)
    }

    private fun tcp(port: Int) = runBlocking { NetworkUtils.tcpPing("127.0.0.1", port, "tcp", "none", 2, connectionIp = "", link = null, configId = "1") }

    @Test
    fun tcpPingTimesAConnectAndFailsOnAClosedPort() {
        val ms = ServerSocket(0).use { tcp(it.localPort) }
        assertTrue("$ms", ms != null && ms in 1..1000)
        val closed = ServerSocket(0).use { it.localPort }
        assertNull(tcp(closed))
    }

    @Test
    fun proxyGetGoesThroughTheCore() {
        val server = VLESSConfig(id = "1", name = "S", address = "203.0.113.1", port = 443)
        val json = """{"inbounds":[{"tag":"socks","listen":"127.0.0.1","port":1,"protocol":"socks"},
            {"tag":"http","port":1,"protocol":"http"}],"outbounds":[{"protocol":"freedom","tag":"direct"}]}"""
        val ms = PingService.measure(server, 5000, "proxy_get", json, url)
        assertNotNull(ms)
        assertTrue("$ms", ms!! in 1..5000)
        assertNull(PingService.measure(server, 3000, "proxy_head", json, "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/"))
        System.setProperty("xray.path", File(home, "no-core").absolutePath)
        assertNull(PingService.measure(server, 3000, "proxy_get", json, url))
        assertEquals(0, File(home, ".incy").walk().count { it.name.startsWith("ping") && it.name.endsWith(".json") })
    }

    @Test
    fun aLatencyTestWritesResultsForEveryConfig(): Unit = runBlocking {
        File(home, ".incy").mkdirs()
        File(home, ".incy/preferences.properties").writeText("pingMethod=proxy_get\npingUrl=$url\n")
        val db = DatabaseFactory.createDatabase()
        val prefs = PreferencesManager()
        val repo = ConfigRepository(db, prefs)
        repo.addConfigs(listOf("203.0.113.1", "203.0.113.2", "0.0.0.0").mapIndexed { i, a -> VLESSConfig("$i", "S$i", a, 443, "u") })
        val vm = VpnViewModel(repo, SubscriptionRepository(db, repo, prefs), RoutingRepository(prefs), prefs, ConnectionMonitor(), ConnectionService(prefs))
        try {
            vm.configs.first { it.size == 3 }
            vm.pingUngrouped()
            val done = withTimeout(20_000) { repo.configs.first { list -> list.all { it.latency != null } } }
            assertTrue(done.toString(), done.take(2).all { it.latency!! in 1..5000 })
            assertEquals(-1, done[2].latency)
            withTimeout(5_000) { vm.busyIds.first { it.isEmpty() }; vm.busy.first { !it } }
        } finally { db.driver.close() }
    }

    @Test
    fun aGroupLatencyTestWritesAResultForEachServerOfTheGroup(): Unit = runBlocking {
        File(home, ".incy").mkdirs()
        File(home, ".incy/preferences.properties").writeText("pingMethod=proxy_get\npingUrl=$url\n")
        val db = DatabaseFactory.createDatabase()
        val prefs = PreferencesManager()
        val repo = ConfigRepository(db, prefs)
        val subs = SubscriptionRepository(db, repo, prefs)
        repo.addConfigs(listOf("203.0.113.1" to "g", "0.0.0.0" to "g", "203.0.113.3" to "h", "203.0.113.4" to "h", "203.0.113.5" to null)
            .mapIndexed { i, (address, sub) -> VLESSConfig("$i", "S$i", address, 443, "u", subscriptionId = sub) })
        fun latencies() = repo.configs.value.map { it.latency?.let { ms -> if (ms > 0) "ok" else "$ms" } }
        // The subscription card's test (VpnViewModel) and the group's (ServersViewModel) each test only their group.
        val vm = VpnViewModel(repo, subs, RoutingRepository(prefs), prefs, ConnectionMonitor(), ConnectionService(prefs))
        vm.configs.first { it.size == 5 }
        vm.pingSubscription("g")
        withTimeout(10_000) { repo.configs.first { list -> list.take(2).all { it.latency != null } } }
        assertEquals(listOf("ok", "-1", null, null, null), latencies())
        val servers = ServersViewModel(repo, subs, prefs, null)
        servers.filteredConfigs.first { it.size == 5 }
        servers.refreshGroup("h")
        // The refresh flag stays up until every ping of the group has stored its result.
        withTimeout(10_000) { servers.isRefreshing.first { it }; servers.isRefreshing.first { !it } }
        assertEquals(listOf("ok", "-1", "ok", "ok", null), latencies())
    }
}
