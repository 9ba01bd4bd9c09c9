/*
 * Exercises VpnController end to end against a real core process. Each test points user.home at a
 * fresh temp directory and xray.path at the executable under stubs/xray, then starts a connection
 * through the shared start helper. The tests then check the state flows, listening sockets, log
 * files, probe results and traffic stats. VpnController is an object shared by every test, so
 * tearDown disconnects it before clearing xray.path and restoring user.home.
 */
package llc.itdev.incy.service

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import llc.itdev.incy.core.IncyCore
import llc.itdev.incy.domain.model.CoreConfig
import llc.itdev.incy.domain.model.ConnectionMode
import llc.itdev.incy.domain.model.ConnectionState
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.platform.AppPlatform
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class VpnControllerTest {
    private lateinit var home: File
    private var oldHome: String? = null
    /**
     * The single server every start call uses; its name is what activeServerName must report once
     * connected.
     */
    private val server = VLESSConfig(id = "1", name = "Test server", address = "127.0.0.1", port = 443)

    @Before
    fun setUp() {
        // Saved so tearDown can put it back; the !! there requires the JVM to have had a user.home
        // value.
        oldHome = System.getProperty("user.home")
        home = Files.createTempDirectory("incy-home").toFile()
        // Set before anything is started, so the files the controller writes go to the per-test
        // temp directory instead of the real home.
        System.setProperty("user.home", home.absolutePath)
        System.setProperty("xray.path", File("stubs/xray/xray").absolutePath)
    }

    @After
    fun tearDown() {
        // Runs even when a test failed midway, so a running core and its ports do not carry over
        // into the next test.
        VpnController.disconnect()
        System.clearProperty("xray.path")
        System.setProperty("user.home", oldHome!!)
    }

    /**
     * Fixes every start argument except the config JSON: proxy-only mode, "exclude" with empty
     * lists, "system", and all remaining flags false. runBlocking makes the caller wait until
     * start returns or throws.
     */
    private fun start(json: String) = runBlocking {
        VpnController.start(server, json, ConnectionMode.PROXY_ONLY, false, "exclude", emptyList(), emptyList(),
            "system", false, false, emptyList(), emptyList())
    }

    /**
     * True when a TCP connect to the loopback port succeeds; runCatching turns a refused
     * connection into false.
     */
    private fun opens(port: Int) = runCatching { Socket("127.0.0.1", port).close() }.isSuccess

    @Test
    fun startRunsTheCoreUntilDisconnect() {
        // Binding port 0 gets a free port from the OS, and use closes it at once so the core can
        // bind it; another process could still grab it in between.
        val port = ServerSocket(0).use { it.localPort }
        val json = """{"inbounds":[{"tag":"socks","listen":"127.0.0.1","port":$port,"protocol":"socks"}],
            "outbounds":[{"protocol":"freedom","tag":"direct"}]}"""
        start(json)
        assertEquals(ConnectionState.Connected, VpnController.connectionState.value)
        assertEquals("Test server", VpnController.activeServerName.value)
        assertTrue(opens(port))
        // A second start with the same config while already connected; the assertions below read
        // both xray.log and xray_1.log, so two log files must exist afterwards.
        start(json)
        val logs = File(AppPlatform.cacheDir, "logs")
        assertTrue(File(logs, "xray.log").readText().contains("listening TCP on 127.0.0.1:$port"))
        assertTrue(File(logs, "xray_1.log").readText().contains("core: Xray 0.0.0-standin started"))
        VpnController.disconnect()
        assertEquals(ConnectionState.Idle, VpnController.state.value)
        // After disconnect, the port must refuse connections, which shows the core stopped
        // listening.
        assertFalse(opens(port))
        assertTrue(File(logs, "xray.log").readText().contains("Xray stopped"))
        // Must match the version the core wrote into the log checked above.
        assertEquals("0.0.0-standin", IncyCore.getXrayVersion())
    }

    @Test
    fun aConfigTheCoreRejectsEndsInError() {
        // A config with only a log section is refused by the core; start must throw, carrying the
        // core's message, rather than return.
        val failed = runCatching { start("""{"log":{}}""") }.exceptionOrNull()
        assertTrue(failed?.message.orEmpty().contains("no inbound or outbound"))
        // After the failure the global state is Error, and isBusy must be false so no transition
        // is left pending.
        assertEquals(ConnectionState.Error, VpnController.globalState.value)
        assertFalse(VpnController.isBusy())
    }

    @Test
    fun trafficThroughTheProxyShowsInStats() {
        val web = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Answers every path with a five-byte body; the length passed to sendResponseHeaders has
        // to equal the bytes written.
        web.createContext("/") { ex -> ex.sendResponseHeaders(200, 5); ex.responseBody.use { it.write("hello".toByteArray()) } }
        web.start()
        try {
            // Two free ports picked the same way as above: one for the SOCKS inbound and one for
            // apiPort, while httpInboundPort is passed as 0.
            val (socks, api) = List(2) { ServerSocket(0) }.map { s -> s.use { it.localPort } }
            start(ConfigParser.buildConfig(server, null, CoreConfig(socksPort = socks, httpInboundPort = 0, apiPort = api), null))
            assertEquals(ConnectionState.Connected, VpnController.state.value)
            // probe fetches the local page through the running core; a non-null result means the
            // request got through.
            assertTrue(VpnController.probe("http://127.0.0.1:${web.address.port}/") != null)
            // The counters are filled in after the traffic, so this polls every 100 ms for up to
            // five seconds until both upload and download are non-zero.
            val until = System.currentTimeMillis() + 5000
            while (VpnController.stats.value.let { it.uploadBytes == 0L || it.downloadBytes == 0L } && System.currentTimeMillis() < until) Thread.sleep(100)
            val st = VpnController.stats.value
            // The whole stats value is the failure message, so a failing run shows which counter
            // stayed at zero.
            assertTrue("$st", st.uploadBytes > 0 && st.downloadBytes > 0)
        } finally { web.stop(0) }
    }

    @Test
    fun probeLogsInToASocksInboundWithAuth() {
        val web = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Status 204 with length -1 sends no body at all.
        web.createContext("/") { ex -> ex.sendResponseHeaders(204, -1); ex.close() }
        web.start()
        try {
            val socks = ServerSocket(0).use { it.localPort }
            // The SOCKS inbound requires a username and password; the probe below must still
            // succeed, so it has to log in with these credentials.
            start(ConfigParser.buildConfig(server, null, CoreConfig(socksPort = socks, httpInboundPort = 0, socksAuth = true,
                socksUsername = "user", socksPassword = "secret"), null))
            assertTrue(VpnController.probe("http://127.0.0.1:${web.address.port}/") != null)
        } finally { web.stop(0) }
    }
}
