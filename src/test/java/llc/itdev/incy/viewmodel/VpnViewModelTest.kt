/*
 * Runs VpnViewModel against real repositories and services, with settings and two servers stored
 * in a temporary home. store() must run before vm(), because it creates the database, preferences
 * and config repository that the view model uses. The connection state is read from the shared
 * VpnController object and polled, since connecting and disconnecting happen in the background. A
 * local HttpServer records every request it receives, to show that traffic goes through the
 * connection and that the ping check uses the configured URL. tearDown disconnects the shared
 * controller and stops the server, so the next test starts idle.
 */
package llc.itdev.incy.viewmodel

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import javax.swing.SwingUtilities
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import llc.itdev.incy.TempHome
import llc.itdev.incy.data.local.DatabaseFactory
import llc.itdev.incy.data.local.IncyDatabase
import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.data.subscription.ConfigRepository
import llc.itdev.incy.data.subscription.RoutingRepository
import llc.itdev.incy.data.subscription.SubscriptionRepository
import llc.itdev.incy.domain.model.ConnectionState
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.freePort
import llc.itdev.incy.platform.AppPlatform
import llc.itdev.incy.service.ConnectionMonitor
import llc.itdev.incy.service.ConnectionService
import llc.itdev.incy.service.VpnController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

/** Connecting stored servers through the view model with the stand-in core (SOCKS on 10808, stats API on a free port). */
class VpnViewModelTest {
    @get:Rule
    val home = TempHome()
    /**
     * This port is written into the settings as apiPort. One test binds it first to make the core
     * fail at startup.
     */
    private val api = freePort()
    private lateinit var db: IncyDatabase
    private lateinit var prefs: PreferencesManager
    private lateinit var repo: ConfigRepository
    /**
     * Port 0 lets the system choose a free port, which web.address.port reports. The server only
     * starts when a test calls serve().
     */
    private val web = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * The server's handler adds to this list while holding the list's own lock.
     */
    private val requests = mutableListOf<String>()
    /**
     * A getter, so each read returns the controller's current state.
     */
    private val state get() = VpnController.connectionState.value

    @After
    fun tearDown() {
        // Disconnecting before stopping the server leaves no connection open into the next test.
        VpnController.disconnect()
        web.stop(0)
    }

    /** Two stored servers (Alpha first) and the given settings, as the program finds them at start. */
    private fun store(vararg settings: String) {
        // Settings are written before the database and PreferencesManager are created, so both see
        // them from the start.
        home.settings("tunnelMode=proxy_only", "apiPort=$api", *settings)
        db = DatabaseFactory.createDatabase()
        prefs = PreferencesManager()
        repo = ConfigRepository(db, prefs)
        // Alpha is stored first, and it is the server chosen when no saved choice matches.
        runBlocking { repo.addConfigs(listOf(VLESSConfig("a", "Alpha", "127.0.0.1", 443, "u"), VLESSConfig("b", "Beta", "127.0.0.2", 443, "u"))) }
    }

    private fun vm() = VpnViewModel(repo, SubscriptionRepository(db, repo, prefs), RoutingRepository(prefs), prefs, ConnectionMonitor(), ConnectionService(prefs))

    private fun until(ms: Long = 20_000, check: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        // Checks every 50 ms until the check passes or the time runs out, then asserts one final
        // time.
        while (!check() && System.currentTimeMillis() < end) Thread.sleep(50)
        assertTrue(check())
    }

    /**
     * Waits up to 10 s for selectedConfig to emit the named server. withTimeout throws if it never
     * does.
     */
    private fun selected(vm: VpnViewModel, name: String) = runBlocking { withTimeout(10_000) { vm.selectedConfig.first { it?.name == name } } }

    private fun connected(): VpnViewModel = vm().also { vm ->
        selected(vm, "Alpha")
        vm.toggleConnection()
        // toggleConnection returns before the connection is up, so the test waits for Connected.
        until { state == ConnectionState.Connected }
    }

    private fun serve() = web.apply {
        createContext("/") { ex ->
            synchronized(requests) { requests += "${ex.requestMethod} ${ex.requestURI}" }
            // The length of 5 sent in the headers matches the five bytes of "hello".
            ex.sendResponseHeaders(200, 5); ex.responseBody.use { it.write("hello".toByteArray()) }
        }
        start()
    }

    @Test
    fun toggleConnectsTheSelectedServerCountsTrafficAndDisconnects() {
        store()
        val vm = connected()
        assertEquals("Alpha", vm.serverName.value)
        serve()
        // The probe goes through the connection to the local server, which gives traffic in both
        // directions for the stats to count.
        assertNotNull(VpnController.probe("http://127.0.0.1:${web.address.port}/"))
        until(5_000) { vm.trafficStats.value.let { it.uploadBytes > 0 && it.downloadBytes > 0 } }
        vm.toggleConnection()
        until { state == ConnectionState.Idle }
        // Once the connection is Idle, nothing accepts connections on 10808, so opening a socket
        // fails.
        assertFalse(runCatching { Socket("127.0.0.1", 10808).close() }.isSuccess)
        // Only the probe's request reached the server.
        assertEquals(listOf("GET /"), requests)
    }

    @Test
    fun aCoreThatExitsAtOnceGivesErrorWithItsMessageInTheLogAndTheToggleRetries() {
        store()
        val vm = vm()
        selected(vm, "Alpha")
        // While this socket holds the API port, the core cannot listen on it. The use block closes
        // the socket after Error is reached, so the retry at the end can bind the port.
        ServerSocket(api, 50, InetAddress.getLoopbackAddress()).use {
            vm.toggleConnection()
            until { state == ConnectionState.Error }
        }
        // The core's error message, which names the port, was written to the app's log file.
        assertTrue(AppPlatform.logFile.readText().contains("failed to listen TCP on 127.0.0.1:$api"))
        vm.toggleConnection()
        until { state == ConnectionState.Connected }
    }

    @Test
    fun selectingAnotherServerWhileConnectedReconnectsWithIt() {
        store()
        val vm = connected()
        vm.selectConfig(repo.configs.value.first { it.name == "Beta" })
        until { state == ConnectionState.Connected && vm.serverName.value == "Beta" }
        // Reconnecting rewrote the run config in the cache directory with Beta's address,
        // 127.0.0.2.
        assertTrue(File(AppPlatform.cacheDir, "xray-run.json").readText().contains("127.0.0.2"))
        // A new PreferencesManager also reads Beta as the last server, so the choice was
        // persisted.
        assertEquals("Beta", runBlocking { PreferencesManager().lastConfigNameFlow().first() })
    }

    @Test
    fun startUpRestoresTheLastActiveServer() {
        // The stored name is gone: the stored link names the server to restore.
        store("lastConfigName=Gone", "lastConfigLink=Beta")
        selected(vm(), "Beta")
        // Neither matches: the first server.
        prefs.reset("lastConfigLink")
        runBlocking { prefs.setLastConfigName("Gone") }
        selected(vm(), "Alpha")
        // The stored one still exists: it stays.
        runBlocking { repo.setActive("Beta") }
        val kept = vm()
        // An empty invokeAndWait returns only after the Swing event queue has run everything
        // posted before it.
        SwingUtilities.invokeAndWait {}
        selected(kept, "Beta")
        assertEquals("Beta", runBlocking { PreferencesManager().lastConfigNameFlow().first() })
    }

    @Test
    fun checkingTheConnectionRequestsThePingUrlSetOnThePingPage() {
        store()
        serve()
        val vm = connected()
        // The ping URL is set through a SettingsViewModel that shares the same preferences, and
        // testConnection uses it afterwards.
        SettingsViewModel(prefs).setPingUrl("http://127.0.0.1:${web.address.port}/check")
        vm.testConnection()
        until(10_000) { vm.pingResult.value != null }
        assertTrue("${vm.pingResult.value}", vm.pingResult.value!!.success)
        // The check sends exactly one HEAD request to the configured path.
        assertEquals(listOf("HEAD /check"), requests)
    }
}
