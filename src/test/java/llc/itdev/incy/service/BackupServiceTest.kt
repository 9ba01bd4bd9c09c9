package llc.itdev.incy.service

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import llc.itdev.incy.data.local.DatabaseFactory
import llc.itdev.incy.data.local.IncyDatabase
import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.data.subscription.ConfigRepository
import llc.itdev.incy.data.subscription.RoutingRepository
import llc.itdev.incy.data.subscription.SubscriptionRepository
import llc.itdev.incy.domain.model.RoutingProfile
import llc.itdev.incy.domain.model.Subscription
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.chooseFile
import llc.itdev.incy.ui.settings.BackupSettingsScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

class BackupServiceTest {
    @get:Rule
    val rule = createComposeRule()

    private val oldHome = System.getProperty("user.home")
    private val homes = mutableListOf<File>()
    private val dbs = mutableListOf<IncyDatabase>()

    private class Env(val configs: ConfigRepository, val subs: SubscriptionRepository, val routing: RoutingRepository, val prefs: PreferencesManager, val service: BackupService)

    /** Fresh repositories in a new temporary home; exportToFile saves to [target]. */
    private fun env(target: File? = null): Env {
        val home = Files.createTempDirectory("incy-home").toFile().also { homes += it }
        System.setProperty("user.home", home.absolutePath)
        val db = DatabaseFactory.createDatabase().also { dbs += it }
        val prefs = PreferencesManager()
        val configs = ConfigRepository(db, prefs)
        val subs = SubscriptionRepository(db, configs, prefs)
        val routing = RoutingRepository(prefs)
        return Env(configs, subs, routing, prefs, BackupService(configs, subs, routing, prefs) { target })
    }

    private fun filled(target: File? = null) = env(target).apply {
        runBlocking {
            subs.save(Subscription("s1", "Sub", "http://x", displayName = "Mine"))
            configs.addConfigs(listOf(
                VLESSConfig("a", "A", "a.host", 443, "u", subscriptionId = "s1", sni = "sni", pingMs = 12),
                VLESSConfig("b", "B", "b.host", 8443, "u2", rawUri = "vless://u2@b.host:8443"),
            ))
            prefs.saveFavoriteIds(setOf("b"))
        }
        routing.saveProfile(RoutingProfile(id = "r1", name = "R"))
        prefs.pingCount.set(5)
    }

    @After
    fun tearDown() {
        stopKoin()
        dbs.forEach { it.driver.close() }
        System.setProperty("user.home", oldHome)
        homes.forEach { it.deleteRecursively() }
    }

    private fun success(result: BackupResult) = (result as BackupResult.Success).payload

    @Test
    fun passwordExportNeedsTheRightPassword() {
        val file = File(Files.createTempDirectory("incy-out").toFile().also { homes += it }, "b.json")
        val service = filled(file).service
        assertTrue(service.exportToFile("secret"))
        val text = file.readText()
        assertEquals(BackupResult.PasswordRequired, service.decode(text))
        assertEquals(BackupResult.WrongPassword, service.decode(text, "wrong"))
        val payload = success(service.decode(text, "secret"))
        assertEquals(listOf(1, 2, 2, 1, 2), with(payload) {
            listOf(subscriptionCount(), serverCount(), routeCount(), favoriteCount(), settingCount())
        })
        assertTrue(payload.createdAt().contains("T"))
        assertEquals(BackupResult.Invalid, service.decode("{\"servers\": []}"))
    }

    @Test
    fun replaceRestoresIntoFreshRepositories() = runBlocking {
        val source = filled()
        val payload = success(source.service.decode(source.service.createLink("")))
        val target = env()
        target.configs.addConfigs(listOf(VLESSConfig("z", "Z", "z.host", 1)))
        assertTrue(target.service.restore(payload, BackupMode.REPLACE))
        assertEquals(source.configs.configs.value, target.configs.configs.value)
        assertEquals(listOf("s1" to "Mine"), target.subs.subscriptions.value.map { it.id to it.displayName() })
        assertEquals(setOf("b"), target.prefs.favoriteIds.first())
        assertEquals(5, target.prefs.pingCount.flow.value)
        assertEquals(5, PreferencesManager().pingCount.flow.value)
    }

    @Test
    fun plainFileMergesIntoAStoreWithOtherServers() = runBlocking {
        val file = File(Files.createTempDirectory("incy-out").toFile().also { homes += it }, "b.json")
        assertTrue(filled(file).service.exportToFile(""))
        val target = env()
        target.configs.addConfigs(listOf(VLESSConfig("z", "Z", "z.host", 1)))
        target.prefs.saveFavoriteIds(setOf("z"))
        assertTrue(target.service.restore(success(target.service.restoreBackup(file.path, null)), BackupMode.MERGE))
        assertEquals(setOf("a", "b", "z"), target.configs.configs.value.map { it.id }.toSet())
        assertEquals(setOf("b", "z"), target.prefs.favoriteIds.first())
        assertEquals(BackupResult.Invalid, target.service.decode("just some notes, not a backup"))
    }

    @Test
    fun linkRoundTripsWithPassword() {
        val service = filled().service
        val link = service.createLink("pw")
        assertTrue(link.startsWith("incy://backup/"))
        // Compressed before encryption, so it fits a QR code about as well as the plain link.
        assertTrue(link.length < service.createLink("").length * 3 / 2)
        assertEquals(BackupResult.PasswordRequired, service.decode(link))
        assertEquals(2, success(service.decode(link, "pw")).serverCount())
        assertEquals(BackupResult.Invalid, service.decode("incy://backup/abc"))
    }

    @Test
    fun screenShowsExportAndRestoreAndTakesIncomingLinks() {
        val service = filled().service
        startKoin { modules(module { single { service } }) }
        rule.setContent { BackupSettingsScreen(onBack = {}) }
        rule.onNodeWithText("Save all data to a file").assertIsDisplayed()
        rule.onNodeWithText("Load data from a backup").assertIsDisplayed()
        service.receiveLink(service.createLink(""))
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Restore backup").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Subscriptions").assertIsDisplayed()
    }

    @Test
    fun restoreFromFileAsksForThePasswordAndTheModeOrSaysItCannotRead() {
        val dir = Files.createTempDirectory("incy-out").toFile().also { homes += it }
        val (locked, plain) = File(dir, "locked.json") to File(dir, "plain.json")
        val notes = File(dir, "notes.json").apply { writeText("just some notes, not a backup") }
        assertTrue(filled(locked).service.exportToFile("secret") && filled(plain).service.exportToFile(""))
        val target = env()
        startKoin { modules(module { single { target.service } }) }
        rule.setContent { BackupSettingsScreen(onBack = {}) }
        fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
        fun restore(file: File, then: String) {
            chooseFile(file)
            rule.onAllNodes(hasText("Restore") and hasClickAction())[1].performClick()
            rule.waitUntil(10_000) { shown(then) }
        }
        restore(notes, "Could not read the backup")
        restore(plain, "Restore backup")
        rule.onNodeWithText("Replace").performClick()
        rule.onAllNodes(hasText("Restore") and hasClickAction()).onLast().performClick()
        rule.waitUntil(5_000) { shown("Restore done") }
        assertEquals(setOf("a", "b"), target.configs.configs.value.map { it.id }.toSet())
        restore(locked, "Password")
        rule.onNode(hasSetTextAction()).performTextInput("secret")
        rule.onNodeWithText("OK").performClick()
        rule.waitUntil(5_000) { shown("Restore backup") }
    }
}
