/*
 * Checks that SettingsViewModel writes each setting through PreferencesManager so that a view
 * model built later, on a new PreferencesManager, reads the same values back. setUp points
 * user.home at a new temporary directory before any PreferencesManager is built, so every test
 * starts from default settings. tearDown puts the real home back and resets the global LogFilter
 * level, which one test changes.
 */
package llc.itdev.incy.viewmodel

import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.domain.model.ConnectionMode
import llc.itdev.incy.presentation.theme.AppThemeMode
import llc.itdev.incy.service.LogFilter
import llc.itdev.incy.ui.settings.SettingsSection
import llc.itdev.incy.ui.settings.resetSettingsSection
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test

class SettingsViewModelTest {
    private lateinit var home: File
    private var oldHome: String? = null

    @Before
    fun setUp() {
        // Kept so tearDown can restore it after the test.
        oldHome = System.getProperty("user.home")
        home = Files.createTempDirectory("incy-home").toFile()
        System.setProperty("user.home", home.absolutePath)
    }

    @After
    fun tearDown() {
        // LogFilter holds one level for the whole process, and setLogLevelCode("debug") changes
        // it, so it is put back to WARNING after each test.
        LogFilter.setLevel(LogFilter.LogLevel.WARNING)
        // Non-null here because setUp always runs before tearDown.
        System.setProperty("user.home", oldHome!!)
    }

    @Test
    fun settingsAreKeptByANewInstance() {
        val vm = SettingsViewModel(PreferencesManager())
        vm.setMuxConcurrency(4)
        vm.setFragmentPackets("1-3")
        vm.setAppPaths(listOf("/usr/bin/a", "/opt/b c"))
        vm.setLogLevelCode("debug")
        vm.updateSocksAuth(true)
        // The second view model shares no in-memory state with the first, so these assertions pass
        // only if the values reached storage.
        val again = SettingsViewModel(PreferencesManager())
        assertEquals(4, again.muxConcurrency().value)
        assertEquals("1-3", again.fragmentPackets().value)
        assertEquals(listOf("/usr/bin/a", "/opt/b c"), again.preferences.proxyApps.flow.value)
        assertEquals("debug", again.logFlow().value)
        // Setting the log level code also applies it to LogFilter right away.
        assertEquals(LogFilter.LogLevel.DEBUG, LogFilter.level)
        // updateSocksAuth(true) creates a password, and only its length of 16 is checked because
        // its value is not known in advance.
        assertEquals(16, again.preferences.socksPassword.flow.value.length)
    }

    @Test
    fun setModeWritesTheTunnelModeTheVpnReads() = runBlocking {
        val preferences = PreferencesManager()
        SettingsViewModel(preferences).setMode(ConnectionMode.TUN)
        // The mode is checked twice: through the same manager's tunnelMode flow, and through a new
        // manager, which shows it was also persisted.
        assertEquals(ConnectionMode.TUN, ConnectionMode.fromValue(preferences.tunnelMode.first()))
        assertEquals(ConnectionMode.TUN, ConnectionMode.fromValue(PreferencesManager().tunnelMode.first()))
    }

    @Test
    fun themeSetterSwitchesThePaletteAndResetBringsItBack() {
        val vm = SettingsViewModel(PreferencesManager())
        // With an empty home the theme starts as DARK.
        assertEquals(AppThemeMode.DARK, vm.themeMode.value)
        vm.setDarkThemeEnabled(false)
        assertEquals(AppThemeMode.LIGHT, vm.themeMode.value)
        assertEquals(AppThemeMode.LIGHT, SettingsViewModel(PreferencesManager()).themeMode.value)
        // A setting from another section is changed first, so the THEME reset can be shown to
        // leave it alone.
        vm.selectPingMethod("tcp")
        resetSettingsSection(vm, SettingsSection.THEME)
        assertEquals(AppThemeMode.DARK, vm.themeMode.value)
        assertEquals("tcp", vm.pingMethod.value)
        val user = vm.preferences.socksUsername.flow.value
        // The new username is not known in advance, so the test only checks that it differs from
        // the old one.
        vm.resetSocksCredentials()
        assertNotEquals(user, vm.preferences.socksUsername.flow.value)
        // FULL_RESET brings ping back to "incy", both in memory and in what a new manager reads.
        resetSettingsSection(vm, SettingsSection.FULL_RESET)
        assertEquals("incy", vm.pingMethod.value)
        assertEquals("incy", PreferencesManager().pingMethodSetting.flow.value)
    }
}
