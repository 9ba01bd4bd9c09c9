/*
 * Assembles the Home screen as one LazyColumn: fixed rows for the header, mode, connect button,
 * selected server, traffic and actions come first, then the server tiles two per row. Most state
 * comes from the three view models and is handed on as State objects, so values are read inside
 * the items that use them. The few mutable states held here are shared with the tiles: the edit
 * buffers, the server picked for renaming and the pending delete action. Tiles ask for
 * confirmation through LocalConfirmTileDelete, which stores the action and opens the dialog drawn
 * over the list.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import llc.itdev.incy.domain.model.ConnectionMode
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.koin
import llc.itdev.incy.presentation.localization.LocalAppStrings
import llc.itdev.incy.presentation.theme.LocalAppColors
import llc.itdev.incy.service.PremiumManager
import llc.itdev.incy.viewmodel.ServersViewModel
import llc.itdev.incy.viewmodel.SettingsViewModel
import llc.itdev.incy.viewmodel.VpnViewModel

/**
 * The Home screen: header, mode chips, the connect button, the selected server and its traffic,
 * the action buttons, and the servers as a two-column grid.
 */
@Composable
fun HomeScreen(vm: VpnViewModel, servers: ServersViewModel, settings: SettingsViewModel) {
    val colors = LocalAppColors.current
    val strings = LocalAppStrings.current
    // Remembered so the Koin lookup runs once rather than on every recomposition.
    val premium = remember { koin<PremiumManager>() }
    val isPremium = premium.premiumState().collectAsState()
    val subscription = vm.selectedSubscription.collectAsState()
    val connectionState = vm.connectionState.collectAsState()
    val selectedConfig = vm.selectedConfig.collectAsState()
    val stats = vm.trafficStats.collectAsState()
    val uptime = vm.connectionDuration.collectAsState()
    // mode is the raw stored setting; ConnectionMode.fromValue turns it into the enum where the
    // mode row is built.
    val mode by settings.preferences.tunnelModeSetting.flow.collectAsState()
    // Nothing collapses the mode row here, so all three modes are offered.
    val expanded = remember { mutableStateOf(true) }
    val configs = vm.configs.collectAsState()
    val busyIds = vm.busyIds.collectAsState()
    // A server's buttons are enabled unless its latency test is running.
    val enabledIds = remember { derivedStateOf { configs.value.map { it.id }.toSet() - busyIds.value } }
    val ticked = servers.bulkSelection.collectAsState()
    val query = servers.searchQuery.collectAsState()
    val activeName by vm.serverName.collectAsState()
    val editName = remember { mutableStateOf("") }
    val editAddress = remember { mutableStateOf("") }
    val picked = remember { mutableStateOf<VLESSConfig?>(null) }
    val deleteOpen = remember { mutableStateOf(false) }
    // Holds the delete action a tile asked to confirm; it starts as an empty lambda, so running it
    // before any tile has set it does nothing.
    val deleteRun = remember { mutableStateOf({}) }
    Box(Modifier.fillMaxSize()) {
        // The hook stores the tile's action before it opens the dialog, so the dialog always runs
        // the latest request.
        CompositionLocalProvider(LocalConfirmTileDelete provides { run -> deleteRun.value = run; deleteOpen.value = true }) {
            LazyColumn(
                Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // Each row is an object invoked with the item's LazyItemScope.
                item { HomeHeaderItem(colors, isPremium, subscription, strings).invoke(this) }
                item {
                    HomeModeRow(expanded, strings, ConnectionMode.fromValue(mode), colors, settings, connectionState, selectedConfig, vm)
                        .invoke(this)
                }
                item { HomeToggleItem(vm, connectionState).invoke(this) }
                item { HomeConfigItem(connectionState, selectedConfig).invoke(this) }
                item { HomeStatusItem(stats, uptime, connectionState).invoke(this) }
                item {
                    // The test button does nothing while no server is selected, because let runs
                    // only for a non-null config.
                    HomeActionsItem({ vm.pingSelectedGroup() }, { vm.refreshSubscriptions() }, { selectedConfig.value?.let(vm::testConfig) })
                        .invoke(this)
                }
                item { HomeActionItem(vm).invoke(this) }
                item { HomeSectionLabel(strings, colors).invoke(this) }
                // chunked(2) turns five configs into rows [a, b], [c, d], [e]; each row is keyed
                // by its first config's id, so row keys are unique as long as config ids are.
                items(configs.value.chunked(2), key = { row -> row.first().id }) { row ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        row.forEach { config ->
                            Box(Modifier.weight(1f)) {
                                // A tile counts as active only while connected and when its name
                                // equals the connected server's name.
                                HomeScreenContent(
                                    config, vm, servers, connectionState.value.isConnected && activeName == config.name, expanded.value,
                                    strings, selectedConfig, enabledIds, ticked, query, editName, editAddress, picked
                                )
                            }
                        }
                        // A single leftover tile gets an empty weighted spacer beside it, so it
                        // keeps half the width instead of stretching across the row.
                        if (row.size == 1) Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
        if (deleteOpen.value) {
            // Confirming runs the stored action first, then closes the dialog.
            ConfirmDelete(deleteOpen, strings, colors) { ConfirmButtonContent({ deleteRun.value(); deleteOpen.value = false }, strings, colors) }
        }
        // A tile's edit loads its name into editName and picks it; the dialog renames the picked server.
        picked.value?.let { target ->
            RenameDialog(editName, { servers.renameConfig(target, it); picked.value = null }) { picked.value = null }
        }
    }
}

/** The Home screen with the view models from Koin. */
@Composable
fun ScreenContent() = HomeScreen(remember { koin() }, remember { koin() }, remember { koin() })
