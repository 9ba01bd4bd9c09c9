/*
 * Checks ProfileController over a RoutingRepository on a temporary home. The tests create, save,
 * default, duplicate and delete routing profiles and confirm a new controller reads back the same
 * list. They also download geo data from a local HTTP server, and check that RoutingSettingsScreen
 * copies a profile as JSON and keeps the subscription URL field after it is cleared. Each
 * controller() call builds a new repository and PreferencesManager, so a second controller shows
 * only what was stored. user.home is moved in setUp and restored in tearDown.
 */
package llc.itdev.incy.viewmodel

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.data.subscription.RoutingRepository
import llc.itdev.incy.presentation.ui.components.ToastManager
import llc.itdev.incy.ui.settings.RoutingSettingsScreen
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test

class ProfileControllerTest {
    @get:Rule
    val rule = createComposeRule()

    private lateinit var home: File
    private var oldHome: String? = null

    @Before
    fun setUp() {
        oldHome = System.getProperty("user.home")
        home = Files.createTempDirectory("incy-home").toFile()
        System.setProperty("user.home", home.absolutePath)
    }

    @After
    fun tearDown() {
        System.setProperty("user.home", oldHome!!)
    }

    /**
     * Each call reads the stored state anew.
     */
    private fun controller() = ProfileController(RoutingRepository(PreferencesManager()))

    @Test
    fun savedProfileIsListedAndKept() {
        val c = controller()
        // createProfile opens the editor, puts a new profile in editingProfile and sets isEditing
        // to true.
        c.createProfile()
        assertTrue(c.isEditing.value)
        val p = c.editingProfile.value!!.copy(name = "Work")
        // saveProfile returns a Result that holds true here; saving also closes the editor.
        assertTrue(c.saveProfile(p, apply = true).getOrThrow())
        assertFalse(c.isEditing.value)
        // The built-in Default profile stays first and the new one is appended after it.
        assertEquals(listOf("Default", "Work"), c.profiles.value.map { it.name })
        val again = controller()
        assertEquals("Work", again.profiles.value.last().name)
        // apply = true made the new profile active, and a new controller reads that back.
        assertEquals(p.id, again.activeProfileId.value)
    }

    @Test
    fun setDefaultDuplicateAndDelete() {
        val c = controller()
        c.createProfile()
        val p = c.editingProfile.value!!.copy(name = "Work")
        c.saveProfile(p)
        c.setDefaultProfile(p)
        // The default flag moves to the new profile and the built-in one loses it.
        assertEquals(listOf(false, true), c.profiles.value.map { it.isDefault })
        c.duplicateProfile(p)
        val copy = c.profiles.value.last()
        // The copy gets a new id and a name that starts with the original's, and it is never the
        // default.
        assertTrue(copy.id != p.id && copy.name.startsWith("Work") && !copy.isDefault)
        // The built-in profile is deleted first, then the copy by id, which leaves only p.
        c.deleteProfile(c.profiles.value.first())
        c.deleteProfileId(copy.id)
        assertEquals(listOf(p.id), controller().profiles.value.map { it.id })
        // After both deletes the active id is p's.
        assertEquals(p.id, c.activeProfileId.value)
    }

    @Test
    fun downloadGeoDataWritesTheFilesIntoTheProfileFolder() {
        // Port 0 lets the system pick a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every request is answered with its own path as the body, so each file shows which URL
        // filled it.
        server.createContext("/") { ex ->
            val body = ex.requestURI.path.toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val repository = RoutingRepository(PreferencesManager())
            val c = ProfileController(repository)
            val p = c.profiles.value.first()
            val base = "http://127.0.0.1:${server.address.port}"
            // Both URLs are passed to this one download.
            runBlocking { c.downloadGeoData(p, "$base/ip", "$base/site") }
            val dir = repository.getGeoDir(p)
            // geoip.dat holds the body of the ip URL and geosite.dat the body of the site URL.
            assertEquals("/ip", File(dir, "geoip.dat").readText())
            assertEquals("/site", File(dir, "geosite.dat").readText())
            assertNotNull(c.geoLastUpdated.value)
            assertFalse(c.isGeoUpdating.value)
            // The URLs are not stored in the profile: its geoIpUrl stays empty.
            assertEquals("", repository.getProfile(p.id)!!.geoIpUrl)
        } finally {
            // finally stops the server even when an assertion fails.
            server.stop(0)
        }
    }

    @Test
    fun screenListsTheDefaultProfileAndCopiesItAsJson() {
        val c = controller()
        rule.setContent { RoutingSettingsScreen(c, onBack = {}) }
        rule.onNodeWithText("Default").assertIsDisplayed()
        rule.onNodeWithText("Active").assertIsDisplayed()
        rule.onAllNodes(hasClickAction())[3].performClick() // the card's arrow shows its actions
        rule.onNodeWithText("Copy JSON").performClick()
        // The copied text is read back from the system clipboard as a string.
        val json = Toolkit.getDefaultToolkit().systemClipboard.getData(DataFlavor.stringFlavor) as String
        assertEquals("Default", JSONObject(json).getString("name"))
        // The copy also raises a toast whose message is "Copied".
        assertEquals("Copied", ToastManager.currentToast.value?.message)
    }

    @Test
    fun clearedSubscriptionUrlKeepsItsFieldForANewAddress() {
        val c = controller()
        // A non-default copy with a source URL is saved and opened for editing before the screen
        // is shown.
        val p = c.profiles.value.first().copy(id = "work", name = "Work", isDefault = false, sourceUrl = "https://a.example/r.json")
        c.saveProfile(p)
        c.editProfile(p)
        rule.setContent { RoutingSettingsScreen(c, onBack = {}) }
        // Matches the editable field that holds the URL.
        val urlField = hasSetTextAction() and hasText("https://a.example/r.json")
        rule.onNode(hasScrollAction()).performScrollToNode(urlField)
        rule.onNode(urlField).performTextClearance()
        // After clearing, the field is found by its empty text and a sibling labelled "Update
        // interval"; it must still exist to take the new address.
        rule.onNode(hasSetTextAction() and hasText("") and hasAnySibling(hasText("Update interval")))
            .assertExists().performTextInput("https://b.example/r.json")
        rule.onNodeWithText("Save").performClick()
        rule.waitForIdle()
        // Save stores the new URL on the profile with id "work".
        assertEquals("https://b.example/r.json", c.profiles.value.single { it.id == "work" }.sourceUrl)
    }
}
