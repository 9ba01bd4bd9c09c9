package llc.itdev.incy.data.subscription

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import llc.itdev.incy.data.local.DatabaseFactory
import llc.itdev.incy.data.local.IncyDatabase
import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.domain.model.Subscription
import llc.itdev.incy.domain.model.SubscriptionConfig
import llc.itdev.incy.domain.model.UserInfo
import llc.itdev.incy.domain.model.VLESSConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test

class RepositoriesTest {
    private lateinit var home: File
    private var oldHome: String? = null
    private val opened = mutableListOf<IncyDatabase>()

    @Before
    fun setUp() {
        oldHome = System.getProperty("user.home")
        home = Files.createTempDirectory("incy-home").toFile()
        System.setProperty("user.home", home.absolutePath)
    }

    @After
    fun tearDown() {
        opened.forEach { it.driver.close() }
        System.setProperty("user.home", oldHome!!)
    }

    private fun repos(): Pair<ConfigRepository, SubscriptionRepository> {
        val db = DatabaseFactory.createDatabase().also { opened += it }
        val prefs = PreferencesManager()
        val configs = ConfigRepository(db, prefs)
        return configs to SubscriptionRepository(db, configs, prefs)
    }

    private fun server(id: String, sub: String?) = VLESSConfig(id, "n-$id", "h-$id", 443, "u", subscriptionId = sub, sni = "s")

    @Test
    fun configsAndSelectionSurviveANewRepository() = runBlocking {
        val (configs, subs) = repos()
        val sub = Subscription(
            "sub", "Sub", "http://x", displayName = "D", label = "L", description = "De", extra = "E", allowedNetwork = "A",
            updatedConfig = 7, updatedNetworkList = listOf("n1", "n2"), routingProfileId = "r", sortOrder = 3, updatedAt = 8,
            isEncrypted = true, encryptedText = "et", encryptionKey = "ek", channelUrl = "c", supportUrl = "s", websiteUrl = "w",
            supportEmail = "m", bannerText = "bt", bannerTitle = "bT", bannerUrl = "bu", bannerFallbackUrl = "bf",
            bannerButtonText = "bb", bannerIconUrl = "bi", userInfo = UserInfo(1, 2, 3, 4), autoRenew = false, notifyAt = 9,
            config = SubscriptionConfig(SubscriptionConfig.Services(listOf("x"), pingMethod = "tcp"), logoUrl = "l"),
        )
        subs.save(sub)
        configs.addConfigs(listOf(server("a", null), server("b", "sub"), server("c", "sub")))
        configs.setActive("n-b")
        configs.saveLatencies(listOf("a" to 120, "c" to -1))

        val (again, subsAgain) = repos()
        assertEquals(listOf(server("a", null).copy(pingMs = 120), server("b", "sub"), server("c", "sub").copy(pingMs = -1)), again.configs.value)
        assertEquals("b", again.selectedConfig.value?.id)
        assertEquals("sub", again.selectedSubscription.value?.id)
        assertEquals(listOf(sub.copy(serverCount = 2)), subsAgain.subscriptions.value)

        subsAgain.deleteSubscription("sub")
        assertEquals(listOf("a"), again.configs.value.map { it.id })
        assertEquals(emptyList<Subscription>(), subsAgain.subscriptions.value)
        assertNull(again.selectedConfig.value)
    }

    @Test
    fun refreshStoresServersAndTrafficFromTheProvider() = runBlocking {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/sub") { ex ->
            val body = (1..3).joinToString("\n") { "vless://11111111-2222-3333-4444-55555555555$it@10.0.0.$it:443?type=tcp&security=none#S$it" }
                .toByteArray()
            ex.responseHeaders.add("subscription-userinfo", "upload=100; download=200; total=1000; expire=1900000000")
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        http.start()
        try {
            val (configs, subs) = repos()
            configs.addConfigs(listOf(server("manual", null)))
            subs.addSubscription(Subscription("p", "Provider", "http://127.0.0.1:${http.address.port}/sub"))
            assertEquals(3, configs.configs.value.count { it.subscriptionId == "p" })
            val sub = repos().second.subscriptions.value.single()
            assertEquals(3, sub.serverCount)
            assertEquals(listOf(100L, 200L, 1000L, 1900000000L), sub.userInfo!!.let { listOf(it.upload, it.download, it.total, it.expireAt) })
        } finally {
            http.stop(0)
        }
    }
}
