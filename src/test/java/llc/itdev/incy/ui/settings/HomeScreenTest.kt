/*
 * Drives HomeScreen with a real Koin graph built from appModule and a temp home for each test. One
 * test chooses proxy-only mode, then connects and disconnects with the main button. It checks the
 * core's SOCKS port and the session recorded afterwards. The other tests check the copy and rename
 * actions on server tiles and how latency is shown in each ping display mode. Koin is started
 * before each test and stopped after it, and VpnController, an object that outlives the test, is
 * disconnected in tearDown.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import java.io.File
import java.net.Socket
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import llc.itdev.incy.TempHome
import llc.itdev.incy.appModule
import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.data.local.UsageRepository
import llc.itdev.incy.data.subscription.ConfigRepository
import llc.itdev.incy.domain.model.ConnectionState
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.koin
import llc.itdev.incy.platform.AppPlatform
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.localization.LocalAppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.presentation.theme.AppThemeMode
import llc.itdev.incy.presentation.theme.LocalAppColors
import llc.itdev.incy.presentation.ui.components.ToastManager
import llc.itdev.incy.service.VpnController
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

@OptIn(ExperimentalTestApi::class)
class HomeScreenTest {
    @get:Rule
    val rule = createComposeRule()
    @get:Rule
    val home = TempHome()

    @Before
    fun setUp() {
        // Has to run before setContent, because HomeScreen gets its three arguments from koin().
        startKoin { modules(appModule) }
    }

    @After
    fun tearDown() {
        stopKoin()
        // Runs even if a test failed while connected, so the core does not keep holding its ports.
        VpnController.disconnect()
    }

    private fun opens(port: Int) = runCatching { Socket("127.0.0.1", port).close() }.isSuccess

    @Test
    fun modeRowStoresTheModeAndTheButtonConnectsAndDisconnects() {
        val server = VLESSConfig(id = "1", name = "Test server", address = "127.0.0.1", port = 443)
        // Stores the server and marks it active by name, so the connect button has a server to
        // start.
        runBlocking { koin<ConfigRepository>().run { addConfigs(listOf(server)); setActive(server.name) } }
        rule.setContent {
            CompositionLocalProvider(LocalAppColors provides AppColors.forTheme(AppThemeMode.DARK), LocalAppStrings provides AppStrings()) {
                HomeScreen(koin(), koin(), koin())
            }
        }
        // The mode is saved to preferences after the click, so waitUntil polls the stored
        // tunnelMode until it reads "proxy_only".
        rule.onNodeWithText(AppStrings().proxyOnlyLabel).performClick()
        rule.waitUntil(5_000) { runBlocking { koin<PreferencesManager>().tunnelMode.first() } == "proxy_only" }

        // hasClickAction singles out the button, so other nodes that merely show the same word do
        // not match.
        rule.onNode(hasText("Disconnected") and hasClickAction()).performClick()
        // Connecting starts a core process, so this wait is the longest in the test.
        rule.waitUntil(20_000) { VpnController.connectionState.value == ConnectionState.Connected }
        // Reads the config the controller wrote for the core and takes the port of its first socks
        // inbound; the Socket below throws if nothing listens there.
        val inbounds = JSONObject(File(AppPlatform.cacheDir, "xray-run.json").readText()).getJSONArray("inbounds")
        val port = (0 until inbounds.length()).map { inbounds.getJSONObject(it) }.first { it.optString("protocol") == "socks" }.getInt("port")
        Socket("127.0.0.1", port).close()

        // The button's label changes only after recomposition, so the test waits for a clickable
        // "Connected" node before clicking it.
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Connected") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasText("Connected") and hasClickAction()).performClick()
        rule.waitUntil(10_000) { VpnController.connectionState.value == ConnectionState.Idle }
        // Once idle, the SOCKS port must refuse connections.
        assertFalse(opens(port))
        // The finished session is recorded for the statistics.
        rule.waitUntil(5_000) { koin<UsageRepository>().sessions.value.size == 1 }
    }

    private fun showHome(vararg servers: VLESSConfig) {
        // Adds the servers without marking any of them active.
        runBlocking { koin<ConfigRepository>().addConfigs(servers.toList()) }
        rule.setContent {
            CompositionLocalProvider(LocalAppColors provides AppColors.forTheme(AppThemeMode.DARK), LocalAppStrings provides AppStrings()) {
                HomeScreen(koin(), koin(), koin())
            }
        }
    }

    @Test
    fun tilesCopyTheirOwnAddressAndAnEditRenamesThatServer() {
        showHome(VLESSConfig(id = "1", name = "First", address = "198.51.100.1", port = 443),
            VLESSConfig(id = "2", name = "Second", address = "198.51.100.2", port = 8443))
        // Index 1 is the second tile; each tile must copy its own host:port, so clicking the
        // second one yields the second server's address and port 8443.
        rule.onAllNodesWithContentDescription("Copy address")[1].performClick()
        assertEquals("198.51.100.2:8443", Toolkit.getDefaultToolkit().systemClipboard.getData(DataFlavor.stringFlavor))
        // Copying also raises a "Copied" toast through ToastManager.
        assertEquals("Copied", ToastManager.currentToast.value?.message)
        rule.onAllNodesWithContentDescription("Copy address")[0].performClick()
        assertEquals("198.51.100.1:443", Toolkit.getDefaultToolkit().systemClipboard.getData(DataFlavor.stringFlavor))

        rule.onAllNodesWithContentDescription("Edit")[1].performClick()
        // The rename dialog has one text field; clearing it first makes the typed name replace the
        // old one instead of being appended.
        rule.onNode(hasSetTextAction()).apply { performTextClearance(); performTextInput("Renamed") }
        rule.onNodeWithText(AppStrings().confirmLabel()).performClick()
        // Only the second server is renamed, and the repository order must stay First then
        // Renamed.
        rule.waitUntil(5_000) { koin<ConfigRepository>().configs.value.map { it.name } == listOf("First", "Renamed") }
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Renamed").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun latencyFollowsShowPingAndTheDisplayMode() {
        showHome(VLESSConfig(id = "1", name = "Fast", address = "198.51.100.1", port = 443, pingMs = 120),
            VLESSConfig(id = "2", name = "Down", address = "198.51.100.2", port = 443, pingMs = -1))
        val prefs = koin<PreferencesManager>()
        // pingMs 120 is written as "120 ms", while pingMs -1 is written as "n/a".
        rule.onNodeWithText("120 ms").assertExists()
        rule.onNodeWithText("n/a").assertExists()
        // In bars mode the latency is drawn, not written: the text node goes away and "120 ms"
        // remains only as a content description.
        prefs.pingDisplayMode.set("bars")
        rule.waitForIdle()
        rule.onNodeWithText("120 ms").assertDoesNotExist()
        rule.onNodeWithContentDescription("120 ms").assertExists()
        prefs.pingDisplayMode.set("both")
        rule.waitForIdle()
        // In both mode the text sits inside a merged node, so the unmerged tree is searched to
        // find it.
        rule.onNodeWithText("120 ms", useUnmergedTree = true).assertExists()
        // With ping turned off, neither the bars nor the "n/a" label remain.
        prefs.pingEnabled.set(false)
        rule.waitForIdle()
        rule.onNodeWithContentDescription("120 ms").assertDoesNotExist()
        rule.onNodeWithText("n/a").assertDoesNotExist()
    }
}
