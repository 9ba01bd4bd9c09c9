/*
 * Wires the view models as the program does, over a temporary home and a fresh database. It then
 * changes settings through SettingsViewModel and parses the core config that
 * VpnViewModel.prepareConfig builds for a fixed server, to check each change reaches it. Both view
 * models share one PreferencesManager, so a setter is seen by the next build without a restart.
 * core() builds the config anew on every call, so a test can change a setting and build again. The
 * helpers find an inbound or outbound by its tag.
 */
package llc.itdev.incy.viewmodel

import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import llc.itdev.incy.data.local.DatabaseFactory
import llc.itdev.incy.data.local.IncyDatabase
import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.data.subscription.ConfigRepository
import llc.itdev.incy.data.subscription.RoutingRepository
import llc.itdev.incy.data.subscription.SubscriptionRepository
import llc.itdev.incy.domain.model.ConnectionMode
import llc.itdev.incy.domain.model.RoutingProfile
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.service.ConnectionMonitor
import llc.itdev.incy.service.ConnectionService
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** Settings changed as the pages change them reach the core config built for the next connection. */
class NextConnectionConfigTest {
    private var oldHome: String? = null
    private lateinit var db: IncyDatabase
    private lateinit var prefs: PreferencesManager
    private lateinit var routing: RoutingRepository
    private lateinit var vpn: VpnViewModel
    private lateinit var settings: SettingsViewModel
    /**
     * A fixed server; the tests check only the settings layered over it, not its own fields.
     */
    private val server = VLESSConfig("1", "S", "203.0.113.1", 443, "11111111-2222-3333-4444-555555555555")

    @Before
    fun setUp() {
        oldHome = System.getProperty("user.home")
        System.setProperty("user.home", Files.createTempDirectory("incy-home").toFile().absolutePath)
        // Created after user.home is moved, like PreferencesManager, so each test starts from
        // empty stores.
        db = DatabaseFactory.createDatabase()
        prefs = PreferencesManager()
        routing = RoutingRepository(prefs)
        val configs = ConfigRepository(db, prefs)
        // The same prefs instance goes into every repository and both view models.
        vpn = VpnViewModel(configs, SubscriptionRepository(db, configs, prefs), routing, prefs, ConnectionMonitor(), ConnectionService(prefs))
        settings = SettingsViewModel(prefs)
    }

    @After
    fun tearDown() {
        // The driver is closed before the home is restored.
        db.driver.close()
        System.setProperty("user.home", oldHome!!)
    }

    /**
     * prepareConfig gives a triple whose first part is the core config text; runBlocking waits for
     * it.
     */
    private fun core() = JSONObject(runBlocking { vpn.prepareConfig(server).first })
    /**
     * Lists the array's entries as objects; getJSONObject throws if an entry is not an object.
     */
    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }
    /**
     * first throws NoSuchElementException when no entry has the tag, so a missing inbound fails
     * the test.
     */
    private fun JSONObject.inbound(tag: String) = getJSONArray("inbounds").objects().first { it.optString("tag") == tag }
    private fun JSONObject.outbound(tag: String) = getJSONArray("outbounds").objects().first { it.optString("tag") == tag }

    @Test
    fun socksAuthWithItsUdpBlockAndVpnDnsReachTheCoreAndSystemProxyClearsTheAuth() {
        // TUN mode keeps the auth in the config; SYSTEM_PROXY mode below drops it.
        settings.setMode(ConnectionMode.TUN)
        settings.updateSocksAuth(true)
        settings.updateHttpProxyAuth(true)
        settings.updateUdpBlock(true)
        settings.setVpnDns("8.8.8.8,8.8.4.4")
        var socks = core().inbound("socks")
        // The socks inbound listens on 10808 in this config.
        assertEquals(10808, socks.getInt("port"))
        assertEquals("password", socks.getJSONObject("settings").getString("auth"))
        // With both the auth and the UDP block on, udp is false.
        assertFalse(socks.getJSONObject("settings").getBoolean("udp"))
        val account = socks.getJSONObject("settings").getJSONArray("accounts").getJSONObject(0)
        // The account uses the stored username and password, whatever values they hold.
        assertEquals(prefs.socksUsername.flow.value, account.getString("user"))
        assertEquals(prefs.socksPassword.flow.value, account.getString("pass"))
        val json = core()
        // Because HTTP auth was turned on too, the http inbound gets an account identical to the
        // socks one.
        assertEquals(account.toString(), json.inbound("http").getJSONObject("settings").getJSONArray("accounts").getJSONObject(0).toString())
        // The VPN DNS string is split at its comma into the dns servers, in order.
        assertEquals(listOf("8.8.8.8", "8.8.4.4"), json.getJSONObject("dns").getJSONArray("servers").map { it })
        // The UDP block belongs to the auth: with the auth off it is not applied.
        settings.updateSocksAuth(false)
        assertTrue(core().inbound("socks").getJSONObject("settings").getBoolean("udp"))
        settings.updateSocksAuth(true)
        // In SYSTEM_PROXY mode the socks inbound turns to noauth even though SOCKS auth is still
        // on.
        settings.setMode(ConnectionMode.SYSTEM_PROXY)
        socks = core().inbound("socks")
        assertEquals("noauth", socks.getJSONObject("settings").getString("auth"))
    }

    @Test
    fun dnsMuxFragmentationAndIpVersionReachTheCore() {
        settings.setMode(ConnectionMode.PROXY_ONLY)
        settings.setDnsEnabled(true)
        settings.setPrimaryDns("9.9.9.9")
        settings.setSecondaryDns("149.112.112.112")
        settings.setIpVersion("ipv4")
        settings.setMuxEnabled(true)
        settings.setMuxConcurrency(4)
        settings.setXudpProxyUdp443("skip")
        settings.setFragmentationEnabled(true)
        settings.setFragmentLength("50-100")
        settings.setNoisesEnabled(true)
        settings.setNoiseType("str")
        // All twelve settings above are in place before this one build.
        val json = core()
        val dns = json.getJSONObject("dns")
        // Primary then secondary DNS, in that order.
        assertEquals(listOf("9.9.9.9", "149.112.112.112"), dns.getJSONArray("servers").map { it })
        // The "ipv4" choice becomes the core's queryStrategy "UseIPv4".
        assertEquals("UseIPv4", dns.getString("queryStrategy"))
        val proxy = json.outbound("proxy")
        assertEquals(4, proxy.getJSONObject("mux").getInt("concurrency"))
        assertEquals("skip", proxy.getJSONObject("mux").getString("xudpProxyUDP443"))
        // With fragmentation on, the proxy dials through a separate freedom outbound tagged
        // "fragment".
        assertEquals("fragment", proxy.getJSONObject("streamSettings").getJSONObject("sockopt").getString("dialerProxy"))
        val fragment = json.outbound("fragment").getJSONObject("settings")
        assertEquals("freedom", json.outbound("fragment").getString("protocol"))
        // The fragment block holds "tlshello", the chosen length and an interval "10-20" this test
        // never set; both sides become maps so key order does not matter.
        assertEquals("""{"packets":"tlshello","length":"50-100","interval":"10-20"}""".let(::JSONObject).toMap(), fragment.getJSONObject("fragment").toMap())
        // The noise type set above becomes the first noise entry.
        assertEquals("str", fragment.getJSONArray("noises").getJSONObject(0).getString("type"))
        settings.setFragmentationEnabled(false)
        settings.setMuxEnabled(false)
        val off = core()
        // With both off, the fragment outbound is gone and the proxy outbound has no mux key at
        // all.
        assertFalse(off.getJSONArray("outbounds").objects().any { it.optString("tag") == "fragment" })
        assertFalse(off.outbound("proxy").has("mux"))
    }

    @Test
    fun activeRoutingProfileRulesAndDnsReachTheCoreWithSplitTunnelOn() {
        // A profile with one direct domain, one blocked IP, a direct DNS fallback and fake DNS on.
        val profile = RoutingProfile(id = "r", name = "R", directDomains = listOf("domain:example.org"), blockIps = listOf("198.51.100.7"),
            directDnsFallback = "9.9.9.9", fakeDns = true)
        // apply = true makes it the active profile, which the next build reads.
        ProfileController(routing).saveProfile(profile, apply = true)
        // A local function, so every call builds the config again.
        fun rules() = core().getJSONObject("routing").getJSONArray("rules").toString()
        // The default region choice, "none", is no region: no geosite/geoip rule the core can't load.
        assertFalse(rules(), rules().contains("example.org") || rules().contains(":none"))
        // With split tunnel off, no fake DNS reaches the config either.
        assertFalse(core().toString().contains("fakedns"))
        settings.setSplitTunnelEnabled(true)
        val json = core()
        val dns = json.getJSONObject("dns").getJSONArray("servers")
        // Fake DNS is the first server, as a plain string.
        assertEquals("fakedns", dns.get(0))
        assertEquals(listOf("8.8.8.8", "9.9.9.9"), dns.toList().filterIsInstance<Map<*, *>>().map { it["address"] })
        // Fake DNS also gets a top-level block and is added to the socks inbound's sniffing
        // destOverride.
        assertTrue(json.has("fakedns") && "fakedns" in json.inbound("socks").getJSONObject("sniffing").getJSONArray("destOverride").toList())
        val rules = json.getJSONObject("routing").getJSONArray("rules").objects()
        // The direct domain becomes a rule to "direct" and the blocked IP a rule to "block"; the
        // rules text is the failure message.
        assertTrue(rules.toString(), rules.any { it.optString("outboundTag") == "direct" && it.optJSONArray("domain")?.toList() == listOf("domain:example.org") })
        assertTrue(rules.toString(), rules.any { it.optString("outboundTag") == "block" && it.optJSONArray("ip")?.toList() == listOf("198.51.100.7") })
        // Without direct domains the direct DNS and its fallback still reach the core, after the remote ones.
        ProfileController(routing).saveProfile(profile.copy(directDomains = emptyList()), apply = true)
        assertEquals(listOf("8.8.8.8", "9.9.9.9"), core().getJSONObject("dns").getJSONArray("servers").toList().filterIsInstance<Map<*, *>>().map { it["address"] })
    }

    @Test
    fun perAppListGoesToTheNextConnection() {
        settings.setAppPaths(listOf("/usr/bin/a"))
        // In "proxy" mode the listed apps are the ones included.
        settings.setProxyMode("proxy")
        // The third part of the triple carries the per-app state for the tunnel.
        val state = runBlocking { vpn.prepareConfig(server).third }
        assertTrue(state.perAppEnabled)
        assertEquals(listOf("/usr/bin/a"), state.perAppIncludedPackages)
        // In this mode the excluded list stays empty.
        assertEquals(emptyList<String>(), state.perAppExcludedPackages)
    }
}
