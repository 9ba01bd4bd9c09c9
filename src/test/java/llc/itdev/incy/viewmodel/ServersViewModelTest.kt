/*
 * Builds ServersViewModel as the program does, over the database and settings of a temporary home.
 * It runs delete, rename, favourite and hidden toggles, then opens a new view model on the same
 * files to check that everything was kept. The writes finish some time after the calls return, so
 * until polls each condition. stored reads the favourite and hidden ids through a new
 * PreferencesManager, so those checks see the file, not the view model.
 */
package llc.itdev.incy.viewmodel

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import llc.itdev.incy.TempHome
import llc.itdev.incy.data.local.DatabaseFactory
import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.data.subscription.ConfigRepository
import llc.itdev.incy.data.subscription.SubscriptionRepository
import llc.itdev.incy.domain.model.VLESSConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

/** The server-list jobs of the Servers screen, kept in the SQLite file and the settings file of a temporary home. */
class ServersViewModelTest {
    @get:Rule
    val home = TempHome(core = false)

    /** The view model as the program builds it, on the database file and settings file as they are now. */
    private fun open(): ServersViewModel {
        val db = DatabaseFactory.createDatabase()
        val prefs = PreferencesManager()
        val repo = ConfigRepository(db, prefs)
        return ServersViewModel(repo, SubscriptionRepository(db, repo, prefs), prefs, null)
    }

    private fun until(check: () -> Boolean) {
        // Polls up to 250 times, 20 ms apart, about 5 seconds; the last assert makes a timeout
        // fail.
        repeat(250) { if (check()) return; Thread.sleep(20) }
        assertTrue(check())
    }

    /** Favourite and hidden ids as a new PreferencesManager reads them from the file. */
    private fun stored() = runBlocking { PreferencesManager().run { favoriteIds.first() to hiddenIds.first() } }

    /**
     * Every server has the subscription "sub", the group hidden below; the id fills both the name
     * and the last address byte, for example "1" gives "S1" at 203.0.113.1.
     */
    private fun server(id: String) = VLESSConfig(id, "S$id", "203.0.113.$id", 443, "u", subscriptionId = "sub")

    @Test
    fun deleteRenameFavouritesAndHiddenGroupsAreKeptAfterARestart() {
        val vm = open()
        val (a, b, c) = listOf("1", "2", "3").map(::server)
        // setActive is given b's name; after the rename the selection is still b, now called
        // "Renamed".
        runBlocking { vm.configRepo.addConfigs(listOf(a, b, c)); vm.configRepo.setActive(b.name) }
        vm.deleteConfig(a)
        vm.renameConfig(b, "Renamed")
        // a is deleted, b renamed and c left as it was.
        until { vm.configRepo.configs.value.map { it.name } == listOf("Renamed", "S3") }
        // One click after another, as on the screen: each toggle starts from the stored set.
        vm.toggleFavorite(b); until { stored().first == setOf("2") && vm.favoriteIds.value == setOf("2") }
        // The stored favourites are the server ids, "2" and "3" here.
        vm.toggleFavorite(c); until { stored().first == setOf("2", "3") }
        vm.toggleHidden("sub"); until { stored().second == setOf("sub") && vm.hiddenIds.value == setOf("sub") }
        // "manual" is stored even though no server in this test is in that group.
        vm.toggleHidden("manual"); until { stored().second == setOf("sub", "manual") }

        val again = open()
        assertEquals(listOf("Renamed", "S3"), again.configRepo.configs.value.map { it.name })
        assertEquals("Renamed", again.configRepo.selectedConfig.value?.name)
        // The new view model loads the sets after it opens, so this waits instead of asserting at
        // once.
        until { again.favoriteIds.value == setOf("2", "3") && again.hiddenIds.value == setOf("sub", "manual") }
        again.toggleFavorite(c)
        again.toggleHidden("sub")
        // Each toggle removes its entry, which leaves {"2"} and {"manual"}.
        until { stored() == (setOf("2") to setOf("manual")) }
        // A toggle at once after a start adds to the stored favourites.
        open().toggleFavorite(a)
        // The stored set now holds a's favoriteKey beside the "2" that was already there.
        until { stored().first == setOf("2", a.favoriteKey) }
    }
}
