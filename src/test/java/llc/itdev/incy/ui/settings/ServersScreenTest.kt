package llc.itdev.incy.ui.settings

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.sun.net.httpserver.HttpServer
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.Base64
import llc.itdev.incy.appModule
import llc.itdev.incy.data.subscription.ConfigRepository
import llc.itdev.incy.koin
import llc.itdev.incy.viewmodel.ServersViewModel
import llc.itdev.incy.viewmodel.VpnViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

class ServersScreenTest {
    @get:Rule
    val rule = createComposeRule()

    private lateinit var home: File
    private var oldHome: String? = null
    private val linkA = "vless://11111111-2222-3333-4444-555555555555@203.0.113.1:443?security=none#Alpha"
    private val linkB = "vless://11111111-2222-3333-4444-555555555555@203.0.113.2:443?security=none#Beta"
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/sub") { ex ->
            val body = Base64.getEncoder().encode("$linkA\n$linkB\n".toByteArray())
            ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
        }
    }

    @Before
    fun setUp() {
        oldHome = System.getProperty("user.home")
        home = Files.createTempDirectory("incy-home").toFile()
        System.setProperty("user.home", home.absolutePath)
        startKoin { modules(appModule) }
        http.start()
    }

    @After
    fun tearDown() {
        http.stop(0)
        stopKoin()
        System.setProperty("user.home", oldHome!!)
    }

    private val servers get() = koin<ServersViewModel>()
    private val names get() = koin<ConfigRepository>().configs.value.map { it.name }.sorted()

    private fun show(vararg links: String) {
        links.forEach { servers.addServerLink(it) }
        rule.setContent { ServersScreen(servers, koin<VpnViewModel>()) }
        links.forEach { waitShown(it.substringAfter('#')) }
    }

    private fun waitShown(text: String) =
        rule.waitUntil(5000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun openMenu(item: String, row: Int = 0) {
        rule.onAllNodesWithContentDescription("Menu")[row].performClick()
        rule.onNodeWithText(item).performClick()
    }

    @Test
    fun subscriptionUrlAddsItsGroupAndPickingAServerSelectsIt() {
        show()
        rule.onNodeWithContentDescription("Add").performClick()
        rule.onNodeWithText("Subscription URL or share link").performTextInput("http://127.0.0.1:${http.address.port}/sub")
        rule.onNodeWithText("Confirm").performClick()
        waitShown("Alpha")
        rule.onNodeWithText("127.0.0.1").assertExists()
        rule.onNodeWithText("Beta").performClick()
        rule.waitUntil(5000) { koin<VpnViewModel>().selectedConfig.value?.name == "Beta" }
    }

    @Test
    fun searchFiltersTheList() {
        show(linkA, linkB)
        rule.onNodeWithText("Search").performTextInput("alp")
        rule.waitUntil(5000) { rule.onAllNodesWithText("Beta").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Alpha").assertExists()
    }

    @Test
    fun deletingAsksThenRemovesTheServer() {
        show(linkA, linkB)
        openMenu("Delete")
        rule.onNodeWithText("Confirm").performClick()
        rule.waitUntil(5000) { names.size == 1 }
    }

    @Test
    fun renameStoresTheNameAndCopyPutsTheLinkOnTheClipboard() {
        show(linkA)
        openMenu("Edit")
        rule.onNode(hasSetTextAction() and hasText("Alpha")).performTextReplacement("Gamma")
        rule.onNodeWithText("Confirm").performClick()
        rule.waitUntil(5000) { names == listOf("Gamma") }
        openMenu("Copy")
        val clip = Toolkit.getDefaultToolkit().systemClipboard.getData(DataFlavor.stringFlavor)
        assertEquals(linkA, clip)
    }
}
