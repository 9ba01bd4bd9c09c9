package llc.itdev.incy.data.subscription

import java.io.File
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import llc.itdev.incy.data.api.SubscriptionApi
import llc.itdev.incy.data.local.DatabaseFactory
import llc.itdev.incy.data.local.IncyDatabase
import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.domain.model.Subscription
import llc.itdev.incy.service.PremiumManager
import llc.itdev.incy.viewmodel.ServersViewModel
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** SubscriptionSync against the provider stand-in, `stubs/provider/server.py`. */
class SubscriptionSyncTest {
    private lateinit var home: File
    private var oldHome: String? = null
    private lateinit var server: Process
    private lateinit var url: String
    private lateinit var db: IncyDatabase
    private val job = SupervisorJob()
    private val http = HttpClient.newHttpClient()

    @Before
    fun setUp() {
        oldHome = System.getProperty("user.home")
        home = Files.createTempDirectory("incy-home").toFile()
        System.setProperty("user.home", home.absolutePath)
        server = ProcessBuilder("python3", "stubs/provider/server.py", "0", "--test-token", TOKEN)
            .redirectError(ProcessBuilder.Redirect.DISCARD).start()
        url = "http://" + server.inputStream.bufferedReader().readLine().substringAfter("listening on ")
        db = DatabaseFactory.createDatabase()
    }

    @After
    fun tearDown() {
        server.destroy()
        db.driver.close()
        System.setProperty("user.home", oldHome!!)
    }

    private fun request(path: String, body: JSONObject? = null): HttpResponse<String> {
        val b = HttpRequest.newBuilder(URI(url + path))
        val req = if (body == null) b.GET() else b.POST(HttpRequest.BodyPublishers.ofString(body.toString()))
        return http.send(req.build(), HttpResponse.BodyHandlers.ofString())
    }

    /** Waits for everything SubscriptionSync launched, including what those jobs launched. */
    private suspend fun settle() {
        while (job.children.any()) job.children.toList().joinAll()
    }

    private class Parts(val prefs: PreferencesManager, val configs: ConfigRepository, val subs: SubscriptionRepository,
                        val premium: PremiumManager, val sync: SubscriptionSync)

    private fun parts(): Parts {
        val prefs = PreferencesManager()
        val configs = ConfigRepository(db, prefs)
        val subs = SubscriptionRepository(db, configs, prefs)
        val premium = PremiumManager()
        return Parts(prefs, configs, subs, premium,
            SubscriptionSync(premium, subs, SubscriptionApi(), prefs, CoroutineScope(job + Dispatchers.Default)))
    }

    @Test
    fun addedSubscriptionTakesProviderConfigAndRegistersDevice() = runBlocking {
        val p = parts()
        val sub = Subscription("s1", "Mine", "$url/sub")
        p.subs.save(sub)
        p.sync.registerDevice(sub)
        settle()
        val stored = p.subs.subscriptions.value.single()
        assertEquals("Stand-in Provider", stored.displayName)
        assertEquals(listOf("tcp", "ws"), stored.updatedNetworkList)
        assertEquals("@standin_bot", stored.config?.premium?.botHandle)
        assertEquals("tcp", p.prefs.pingMethod.first())
        val devices = JSONObject(request("/test/state").body()).getJSONArray("devices")
        assertEquals(p.premium.deviceId(), devices.getString(0))
        assertEquals(p.premium.deviceId(), PremiumManager().deviceId())
    }

    @Test
    fun premiumComesOnlyFromTheProvider() = runBlocking {
        val p = parts()
        val sub = Subscription("s1", "Mine", "$url/sub")
        p.subs.save(sub)
        p.sync.registerDevice(sub)
        settle()
        p.sync.onAppOpen()
        settle()
        assertFalse(p.premium.premiumState().value)
        assertTrue(p.configs.configs.value.isEmpty())
        assertTrue(request("/test/state").body().contains("app_open"))

        val grant = JSONObject().put("deviceId", p.premium.deviceId()).put("premium", true)
        assertEquals(403, request("/test/premium", grant.put("token", "wrong")).statusCode())
        assertEquals(200, request("/test/premium", grant.put("token", TOKEN)).statusCode())
        p.sync.onAppOpen()
        settle()
        assertTrue(p.premium.premiumState().value)
        assertEquals(3, p.configs.configs.value.size)
        assertEquals(10737418240L, p.subs.subscriptions.value.single().userInfo?.total)
    }

    @Test
    fun savedSubscriptionSettingsKeepTheEditAndBringTheProviderConfig() = runBlocking {
        val p = parts()
        val sub = Subscription("s1", "Mine", "$url/sub")
        p.subs.save(sub)
        ServersViewModel(p.configs, p.subs, p.prefs, null, p.sync).saveSubscription(sub.copy(name = "Edited"))
        withTimeout(5_000) { while (p.subs.subscriptions.value.single().config == null) delay(20) }
        settle()
        val stored = p.subs.subscriptions.value.single()
        assertEquals("Edited" to "Stand-in Provider", stored.name to stored.displayName)
        // An edit refetches the config but registers no device.
        assertTrue(JSONObject(request("/test/state").body()).getJSONArray("devices").isEmpty)
    }

    private companion object {
        const val TOKEN = "test-token"
    }
}
