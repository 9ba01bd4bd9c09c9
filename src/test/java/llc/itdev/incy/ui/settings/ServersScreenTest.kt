/*
 * Drives ServersScreen with a real Koin graph, a temp user.home and a local HTTP server. The
 * server's /sub endpoint returns whatever links are in served, Base64-encoded. The tests cover
 * adding, searching, filtering, deleting, renaming, collapsing, refreshing, reordering and
 * subscription settings. Servers are added through ServersViewModel before the content is set, and
 * most checks poll the repositories or the semantics tree with five-second waits rather than
 * asserting right after a click. setUp switches user.home before starting Koin and the HTTP
 * server, and tearDown undoes these steps in reverse order.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.TouchInjectionScope
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import com.sun.net.httpserver.HttpServer
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.Base64
import kotlinx.coroutines.runBlocking
import llc.itdev.incy.appModule
import llc.itdev.incy.data.local.DatabaseFactory
import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.data.subscription.ConfigRepository
import llc.itdev.incy.data.subscription.SubscriptionRepository
import llc.itdev.incy.domain.model.Subscription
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
    /**
     * linkA and linkB share one UUID and differ only in host and in the name after '#', which is
     * what show waits to see.
     */
    private val linkA = "vless://11111111-2222-3333-4444-555555555555@203.0.113.1:443?security=none#Alpha"
    private val linkB = "vless://11111111-2222-3333-4444-555555555555@203.0.113.2:443?security=none#Beta"
    private val linkC = "trojan://secret@198.51.100.3:8443?security=tls&sni=t.example.org#Gamma"
    /**
     * Volatile because the HTTP handler reads it on a server thread while
     * refreshShowsTheServersServedNow rewrites it on the test thread.
     */
    @Volatile private var served = "$linkA\n$linkB\n"
    /**
     * JUnit makes a new instance for each test, so each test gets its own server on a free port;
     * subUrl reads the port actually bound.
     */
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/sub") { ex ->
            val body = Base64.getEncoder().encode(served.toByteArray())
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

    /**
     * Resolved from Koin on each access, so they always reach the graph started in setUp for the
     * current test.
     */
    private val servers get() = koin<ServersViewModel>()
    /**
     * Sorted, so comparisons ignore the order the repository keeps.
     */
    private val names get() = koin<ConfigRepository>().configs.value.map { it.name }.sorted()
    private val subs get() = koin<SubscriptionRepository>().subscriptions.value

    private fun show(vararg links: String) {
        // Links are added before setContent and then awaited by the name after '#'; calling show()
        // with no links only renders the screen.
        links.forEach { servers.addServerLink(it) }
        rule.setContent { ServersScreen(servers, koin<VpnViewModel>()) }
        links.forEach { waitShown(it.substringAfter('#')) }
    }

    private fun waitShown(text: String) =
        rule.waitUntil(5000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun waitGone(text: String) =
        rule.waitUntil(5000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    private val subUrl get() = "http://127.0.0.1:${http.address.port}/sub"

    private fun subscribe(id: String, name: String) {
        servers.addSubscription(Subscription(id, name, subUrl))
        // Waits until the subscription has fetched at least one server, so the links served at
        // /sub are stored before the test goes on.
        rule.waitUntil(5000) { subs.any { it.id == id && it.serverCount > 0 } }
    }

    /** Clicks [dx], [dy] dp from a point of this node: the icon buttons beside it carry no description. */
    private fun SemanticsNodeInteraction.clickBeside(at: TouchInjectionScope.() -> Offset, dx: Int, dy: Int = 0) =
        performTouchInput { click(at() + Offset(dx.dp.toPx(), dy.dp.toPx())) }

    private fun openMenu(item: String, row: Int = 0) {
        // row picks whose overflow menu is opened; 0 is the first listed server.
        rule.onAllNodesWithContentDescription("Menu")[row].performClick()
        rule.onNodeWithText(item).performClick()
    }

    @Test
    fun subscriptionUrlAddsItsGroupAndPickingAServerSelectsIt() {
        show()
        rule.onNodeWithContentDescription("Add").performClick()
        // The same /sub URL goes through the add dialog, whose field takes either a subscription
        // URL or a share link.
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
        // The match ignores case: "alp" keeps Alpha and hides Beta.
        rule.onNodeWithText("Search").performTextInput("alp")
        rule.waitUntil(5000) { rule.onAllNodesWithText("Beta").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Alpha").assertExists()
    }

    @Test
    fun deletingAsksThenRemovesTheServer() {
        show(linkA, linkB)
        // Deletes the first row's server after a confirm step, so the count drops from two to one.
        openMenu("Delete")
        rule.onNodeWithText("Confirm").performClick()
        rule.waitUntil(5000) { names.size == 1 }
    }

    @Test
    fun favouriteRenameAndCopy() {
        show(linkA)
        openMenu("Add to favorites")
        // Favouriting stores the server's favoriteKey in favoriteIds; single() also checks that
        // exactly one server exists.
        rule.waitUntil(5000) { servers.favoriteIds.value == setOf(koin<ConfigRepository>().configs.value.single().favoriteKey) }
        rule.onAllNodesWithContentDescription("Menu")[0].performClick()
        // The same menu now offers removal, and that entry is clicked.
        rule.onNodeWithText("Remove from favorites").assertExists().performClick()
        openMenu("Details")
        rule.onNodeWithText("Edit").performClick()
        // Matched by its current text, so the name field is chosen over any other editable field.
        rule.onNode(hasSetTextAction() and hasText("Alpha")).performTextReplacement("Gamma")
        rule.onNodeWithText("Confirm").performClick()
        rule.waitUntil(5000) { names == listOf("Gamma") }
        openMenu("Copy")
        val clip = Toolkit.getDefaultToolkit().systemClipboard.getData(DataFlavor.stringFlavor)
        // Copy yields the share link as it was added, still ending in #Alpha even though the
        // server is now named Gamma.
        assertEquals(linkA, clip)
    }

    @Test
    fun protocolChipsFilterTheList() {
        show(linkA, linkC)
        // The Trojan chip hides the VLESS server Alpha, and All brings it back.
        rule.onNodeWithText("Trojan").performClick()
        waitGone("Alpha")
        rule.onNodeWithText("Gamma").assertExists()
        rule.onNodeWithText("All").performClick()
        waitShown("Alpha")
    }

    @Test
    fun collapseAllAndGroupHeaderHideAndShowServers() {
        subscribe("s1", "Mine")
        show(linkC)
        waitShown("Alpha")
        // The collapse-all button carries no description, so it is hit 24 dp left of the latency
        // button's left edge.
        val collapseAll = { rule.onNodeWithContentDescription("Test latency").clickBeside({ centerLeft }, -24) }
        // The first call collapses the subscription group, hiding Alpha while the separately added
        // Gamma stays; the second call expands it again.
        collapseAll()
        waitGone("Alpha")
        rule.onNodeWithText("Gamma").assertExists()
        collapseAll()
        waitShown("Alpha")
        // Clicking the Configs header toggles only that group, hiding and then showing Gamma.
        rule.onNodeWithText("Configs").performClick()
        waitGone("Gamma")
        rule.onNodeWithText("Configs").performClick()
        waitShown("Gamma")
    }

    @Test
    fun bulkDeleteRemovesTheTickedServers() {
        show(linkA, linkB, linkC)
        // The bulk-selection toggle is reached 96 dp left of the Configs header's right edge.
        rule.onNodeWithText("Configs").clickBeside({ centerRight }, -96)
        rule.onNodeWithText("Alpha").performClick()
        rule.onNodeWithText("Gamma").performClick()
        // Taking the first of all matching nodes keeps the check from failing if more than one
        // node shows "2 selected".
        rule.onAllNodesWithText("2 selected")[0].assertExists()
        rule.onNodeWithText("Delete").performClick()
        rule.onNodeWithText("Confirm").performClick()
        // Deleting also ends bulk selection mode, and only Beta is left.
        rule.waitUntil(5000) { names == listOf("Beta") && !servers.bulkSelectionMode.value }
    }

    @Test
    fun detailsShowTheServerAndDeleteIt() {
        show(linkC)
        openMenu("Details")
        // The details view shows linkC's host:port, its security value and its sni.
        listOf("198.51.100.3:8443", "tls", "t.example.org").forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithText("Delete").performClick()
        rule.onNodeWithText("Confirm").performClick()
        rule.waitUntil(5000) { names.isEmpty() }
    }

    @Test
    fun refreshShowsTheServersServedNow() {
        subscribe("s1", "Mine")
        show()
        waitShown("Beta")
        // The handler reads served on every request, so the refresh fetches Alpha and Gamma, and
        // Beta has to disappear.
        served = "$linkA\n$linkC\n"
        rule.onNodeWithContentDescription("Refresh").performClick()
        waitShown("Gamma")
        waitGone("Beta")
    }

    @Test
    fun reorderedSubscriptionsKeepTheirOrderInStorage() {
        subscribe("s1", "First")
        subscribe("s2", "Second")
        show()
        waitShown("Second")
        rule.onNodeWithContentDescription("Reorder").performClick()
        // Taps 17 dp left of and 9 dp below the last "First" label; after saving, the stored order
        // must be s2 then s1.
        rule.onAllNodesWithText("First", useUnmergedTree = true).onLast().clickBeside({ centerLeft }, -17, 9)
        rule.onNodeWithText("Save").performClick()
        rule.waitUntil(5000) { subs.map { it.id } == listOf("s2", "s1") }
        // Storage is reopened with new repository instances built outside Koin, so the order is
        // read back from the database rather than from the running graph; the driver is closed at
        // the end.
        val db = DatabaseFactory.createDatabase()
        val prefs = PreferencesManager()
        assertEquals(listOf("s2", "s1"), SubscriptionRepository(db, ConfigRepository(db, prefs), prefs).subscriptions.value.map { it.id })
        db.driver.close()
    }

    @Test
    fun settingsDialogSavesNameScheduleAndVisibility() {
        subscribe("s1", "Mine")
        show()
        waitShown("Alpha")
        // The subscription's options button is hit 18 dp right of the speed test button's right
        // edge.
        rule.onNodeWithContentDescription("Speed test").clickBeside({ centerRight }, 18)
        rule.onNodeWithText("Settings").performClick()
        rule.onNodeWithText("Settings").performClick()
        rule.onNode(hasSetTextAction() and hasText("Mine")).performTextReplacement("Work")
        // Each of the first two toggles is clicked once; afterwards autoRenew must be false.
        rule.onAllNodes(isToggleable())[0].performClick()
        rule.onAllNodes(isToggleable())[1].performClick()
        rule.onNodeWithText("6 h").performClick()
        rule.onNodeWithText("Save").performClick()
        rule.waitUntil(5000) {
            // "6 h" has to be stored in notifyAt as 6 × 3,600,000 = 21,600,000 ms.
            subs.single().let { it.displayName == "Work" && it.autoRenew == false && it.notifyAt == 6 * 3_600_000L }
        }
        waitShown("Work")
    }

    @Test
    fun providerSubscriptionIsRegisteredAndItsBannerStaysHiddenWhileNotPremium() {
        // Runs the provider script on port 0; it prints its address on stdout after "listening
        // on", which the next line reads. Stderr is discarded so an unread pipe cannot fill up.
        val provider = ProcessBuilder("python3", "stubs/provider/server.py", "0").redirectError(ProcessBuilder.Redirect.DISCARD).start()
        try {
            val url = "http://" + provider.inputStream.bufferedReader().readLine().substringAfter("listening on ")
            show()
            rule.onNodeWithContentDescription("Add").performClick()
            rule.onNodeWithText("Subscription URL or share link").performTextInput("$url/sub")
            rule.onNodeWithText("Confirm").performClick()
            // Waits up to ten seconds for the single subscription to hold the network list the
            // provider sends back.
            rule.waitUntil(10000) { subs.singleOrNull()?.updatedNetworkList == listOf("tcp", "ws") }
            waitShown("Loopback VLESS")
            // The provider's banner must not render while the user is not premium, yet its name is
            // still shown.
            rule.onAllNodesWithText("Stand-in banner").assertCountEquals(0)
            rule.onNodeWithText("Stand-in Provider").assertExists()
        } finally {
            // Runs in finally, so the script is stopped even when an assertion fails.
            provider.destroy()
        }
    }

    @Test
    fun supportEmailAloneShowsTheEmailButton() {
        // Saved straight through the repository with supportEmail set, so that field alone has to
        // bring up the Email button.
        runBlocking { koin<SubscriptionRepository>().save(Subscription("s1", "Mine", subUrl, supportEmail = "help@example.org")) }
        show()
        waitShown("Email")
    }
}
