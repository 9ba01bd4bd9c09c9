package llc.itdev.incy.ui.settings

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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
import llc.itdev.incy.service.VpnController
import org.json.JSONObject
import org.junit.After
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
        startKoin { modules(appModule) }
    }

    @After
    fun tearDown() {
        stopKoin()
        VpnController.disconnect()
    }

    private fun opens(port: Int) = runCatching { Socket("127.0.0.1", port).close() }.isSuccess

    @Test
    fun modeRowStoresTheModeAndTheButtonConnectsAndDisconnects() {
        val server = VLESSConfig(id = "1", name = "Test server", address = "127.0.0.1", port = 443)
        runBlocking { koin<ConfigRepository>().run { addConfigs(listOf(server)); setActive(server.name) } }
        rule.setContent {
            CompositionLocalProvider(LocalAppColors provides AppColors.forTheme(AppThemeMode.DARK), LocalAppStrings provides AppStrings()) {
                HomeScreen(koin(), koin(), koin())
            }
        }
        rule.onNodeWithText(AppStrings().proxyOnlyLabel).performClick()
        rule.waitUntil(5_000) { runBlocking { koin<PreferencesManager>().tunnelMode.first() } == "proxy_only" }

        rule.onNode(hasText("Disconnected") and hasClickAction()).performClick()
        rule.waitUntil(20_000) { VpnController.connectionState.value == ConnectionState.Connected }
        val inbounds = JSONObject(File(AppPlatform.cacheDir, "xray-run.json").readText()).getJSONArray("inbounds")
        val port = (0 until inbounds.length()).map { inbounds.getJSONObject(it) }.first { it.optString("protocol") == "socks" }.getInt("port")
        Socket("127.0.0.1", port).close()

        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Connected") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasText("Connected") and hasClickAction()).performClick()
        rule.waitUntil(10_000) { VpnController.connectionState.value == ConnectionState.Idle }
        assertFalse(opens(port))
        // The finished session is recorded for the statistics.
        rule.waitUntil(5_000) { koin<UsageRepository>().sessions.value.size == 1 }
    }
}
