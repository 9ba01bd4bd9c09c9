/*
 * Starts a real core connection in proxy-only mode, writes an app log line that holds a vless
 * link, and then checks the tunnel logs screen end to end. The screen must show the core and app
 * logs, export them with the link's id masked, and clear them from the screen and from disk. The
 * TempHome rule gives the run its own home directory, and tearDown disconnects VpnController so no
 * core outlives the test.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import kotlinx.coroutines.runBlocking
import llc.itdev.incy.TempHome
import llc.itdev.incy.chooseFile
import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.domain.model.ConnectionMode
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.freePort
import llc.itdev.incy.platform.AppPlatform
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.localization.LocalAppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.presentation.theme.AppThemeMode
import llc.itdev.incy.presentation.theme.LocalAppColors
import llc.itdev.incy.service.AppLog
import llc.itdev.incy.service.VpnController
import llc.itdev.incy.viewmodel.SettingsViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class TunnelLogsScreenTest {
    @get:Rule
    val rule = createComposeRule()
    @get:Rule
    val home = TempHome()
    /**
     * A fixed id placed in the logged link, so the exported text can be searched for it.
     */
    private val id = "1b2c3d4e-5f60-4a7b-8c9d-0e1f2a3b4c5d"

    @After
    fun tearDown() = VpnController.disconnect()

    /**
     * With substring matching a short text is found inside a longer log line; the result is true
     * when any node matches.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun showsTheCoreLogAfterAConnectionExportsItSanitizedAndClears() {
        // A free port keeps the socks inbound from clashing with other listeners on this machine.
        val port = freePort()
        // A minimal core config, with one socks inbound on the free port and one freedom outbound,
        // is enough for the core to start and log its listener.
        val json = """{"inbounds":[{"tag":"socks","listen":"127.0.0.1","port":$port,"protocol":"socks"}],"outbounds":[{"protocol":"freedom"}]}"""
        runBlocking {
            // runBlocking waits for start to return before the screen is shown.
            VpnController.start(VLESSConfig("1", "S", "127.0.0.1", 443), json, ConnectionMode.PROXY_ONLY, false, "exclude",
                emptyList(), emptyList(), "system", false, false, emptyList(), emptyList())
        }
        // A warning tagged "Servers" that carries the id, which the export must mask.
        AppLog.w("Servers", "imported vless://$id@host.example:443?type=tcp#x")
        rule.setContent {
            CompositionLocalProvider(LocalAppColors provides AppColors.forTheme(AppThemeMode.DARK), LocalAppStrings provides AppStrings()) {
                TunnelLogsScreen(SettingsViewModel(PreferencesManager())) {}
            }
        }
        // The core's listener line can appear after start returns; waitUntil polls for it up to 5
        // seconds.
        rule.waitUntil(5_000) { shown("listening TCP on 127.0.0.1:$port") }
        rule.onNodeWithText("core: Xray 0.0.0-standin started", substring = true).assertExists()
        rule.onNodeWithText("app.log").assertExists()

        val out = File(home.dir, "export.txt")
        // The target file is set before the click, and the export lands there; the test waits for
        // it to exist.
        chooseFile(out)
        rule.onNodeWithText(AppStrings().exportLabel).performClick()
        rule.waitUntil(10_000) { out.exists() }
        val text = out.readText()
        // The export keeps the core line but shows the link's user part as three asterisks; the
        // first argument prints the whole export if the check fails.
        assertTrue(text, text.contains("listening TCP on 127.0.0.1:$port") && text.contains("vless://***@host.example:443"))
        assertFalse(text.contains(id))

        rule.onNodeWithText(AppStrings().clearLabel).performClick()
        // After clearing, the screen reports zero lines.
        rule.waitUntil(5_000) { shown("0 lines") }
        assertFalse(shown("listening TCP"))
        // Clearing also deletes the core log file under the cache directory and empties the app
        // log file.
        assertFalse(File(AppPlatform.cacheDir, "logs/xray.log").exists())
        assertEquals("", AppPlatform.logFile.readText())
    }
}
