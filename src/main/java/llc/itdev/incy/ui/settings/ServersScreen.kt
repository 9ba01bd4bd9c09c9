/*
 * Builds the Servers list and all of its dialogs from the flows of ServersViewModel and
 * VpnViewModel. Each flow is collected into State, and screen-local MutableState flags decide
 * which dialog or overlay is drawn on top of the LazyColumn. Row-level callbacks reach the rows
 * through LocalServerRowActions rather than parameters. Deletions always go through one shared
 * confirmation: a caller stores its action in deleteAction and opens the dialog, and the action
 * runs only when the confirm button is pressed.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.net.URI
import java.util.UUID
import llc.itdev.incy.domain.model.Subscription
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.domain.model.isPremiumSubscription
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.localization.LocalAppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.presentation.theme.LocalAppColors
import llc.itdev.incy.presentation.ui.components.IncyAlertDialog
import llc.itdev.incy.presentation.ui.components.ShareHelper
import llc.itdev.incy.presentation.ui.components.ShareQrDialog
import llc.itdev.incy.presentation.ui.components.ToastManager
import llc.itdev.incy.viewmodel.ServersViewModel
import llc.itdev.incy.viewmodel.VpnViewModel

/** Key of the group of servers without a subscription (in the hidden ids while it is collapsed). */
private const val MANUAL = "manual"

/**
 * The Servers screen: header, search, protocol filter, the bulk-selection bar, one group per
 * subscription and the group of manual servers, with their dialogs.
 */
@Composable
fun ServersScreen(servers: ServersViewModel, vm: VpnViewModel) {
    val colors = LocalAppColors.current
    val strings = LocalAppStrings.current
    val configs = servers.filteredConfigs.collectAsState()
    val subscriptions = servers.subscriptions.collectAsState()
    val hidden = servers.hiddenIds.collectAsState()
    val refreshing = servers.isRefreshing.collectAsState()
    val query = servers.searchQuery.collectAsState()
    val protocols = servers.availableProtocols.collectAsState()
    val protocol = servers.selectedProtocol.collectAsState()
    val bulkMode = servers.bulkSelectionMode.collectAsState()
    val bulk = servers.bulkSelection.collectAsState()
    val pinging = servers.pingingIds.collectAsState()
    val testing = vm.busyIds.collectAsState()
    val selected = vm.selectedConfig.collectAsState()
    val loading = vm.isRefreshing.collectAsState()
    // Ids that show a busy indicator: the union of servers being pinged and servers being tested,
    // recomputed only when either set changes.
    val busy = remember { derivedStateOf { pinging.value + testing.value } }

    // While true, the reorder overlay at the bottom of the Box is shown.
    val reorderMode = remember { mutableStateOf(false) }
    val adding = remember { mutableStateOf(false) }
    // The rename dialog: its text, and the server (or, for the group's pill, the selection) it renames.
    val nameInput = remember { mutableStateOf("") }
    val linkInput = remember { mutableStateOf("") }
    val editTarget = remember { mutableStateOf<VLESSConfig?>(null) }
    val renameSelection = remember { mutableStateOf(false) }
    val details = remember { mutableStateOf<VLESSConfig?>(null) }
    // Title and text for the QR dialog; null means the dialog is closed.
    val qr = remember { mutableStateOf<Pair<String, String>?>(null) }
    val deleteOpen = remember { mutableStateOf(false) }
    // The pending delete, set by confirmDelete and run by the confirm button of the shared dialog;
    // it starts as a no-op.
    val deleteAction = remember { mutableStateOf({}) }
    // Opens the confirmation that deletes every manual server at once.
    val groupDelete = remember { mutableStateOf(false) }
    val bulkDelete = remember { mutableStateOf(false) }
    val manualSettings = remember { mutableStateOf(false) }
    val groupOpen = remember { mutableStateOf(false) }
    // Subscription whose card menu is open; the dialog is drawn only when groupOpen is true and
    // this is non-null.
    val groupSub = remember { mutableStateOf<Subscription?>(null) }
    val groupName = remember { mutableStateOf("") }
    val groupUrl = remember { mutableStateOf("") }
    // A non-null subscription opens its SettingsDialog; setting it back to null closes it.
    val settingsFor = remember { mutableStateOf<Subscription?>(null) }
    val panelExpanded = remember { mutableStateOf(false) }
    val panelDialog = remember { mutableStateOf(false) }
    val panelMenu = remember { mutableStateOf(false) }

    // Stores the delete to run and opens the shared confirmation, so nothing is deleted until the
    // user confirms.
    val confirmDelete = { run: () -> Unit -> deleteAction.value = run; deleteOpen.value = true }
    val favorites = servers.favoriteIds.collectAsState()
    // Rebuilt when the favourites change, so each row reads the current favourite set from the
    // actions it receives.
    val actions = remember(servers, favorites.value) {
        ServerRowActions(
            copyLink = { servers.copyShareLink(it); ToastManager.showSuccess(strings.linkCopied()) },
            favorites = favorites.value,
            toggleFavorite = { servers.toggleFavorite(it) },
            duplicate = { servers.updateConfig(it.copy(id = UUID.randomUUID().toString(), subscriptionId = null)) },
            showQr = { qr.value = it.name to servers.getShareLink(it) },
            details = { details.value = it },
            confirmDelete = { _, run -> confirmDelete(run) },
        )
    }
    // Subscriptions by id, for rows that need their server's subscription.
    val subMap = subscriptions.value.associateBy { it.id }
    // Servers with no subscription form the manual group, which is listed after all subscription
    // groups.
    val manual = configs.value.filter { it.subscriptionId == null }

    // Rows below read `actions` from this local instead of receiving each callback.
    CompositionLocalProvider(LocalServerRowActions provides actions) {
        Box(Modifier.fillMaxSize()) {
            LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                item {
                    Spacer(Modifier.height(12.dp))
                    ServersHeaderRow(configs, subscriptions, hidden, refreshing, reorderMode, colors, strings, servers) { adding.value = true }
                }
                item { Spacer(Modifier.height(10.dp)); SearchQueryItem(servers, query)(this) }
                item { Spacer(Modifier.height(8.dp)); ProtocolItem(servers, protocols, protocol)(this) }
                item {
                    ServerListContent(configs.value, bulkMode.value, {}, servers, configs.value, panelExpanded, panelDialog,
                        refreshing, bulk, panelMenu, bulkDelete)(this)
                }
                // One header item per subscription, followed by its rows when the group is
                // expanded, in the order of the subscriptions flow.
                subscriptions.value.forEach { sub ->
                    val group = configs.value.filter { it.subscriptionId == sub.id }
                    // A group is collapsed exactly when its id is in the hidden set; MANUAL plays
                    // the same role for the manual group.
                    val expanded = sub.id !in hidden.value
                    // The prefixes keep keys apart across item kinds: a subscription id and a
                    // server id with the same text still give different LazyColumn keys.
                    item(key = "sub:" + sub.id) {
                        Spacer(Modifier.height(8.dp))
                        // Keeps the header reading the latest Subscription and premium flag
                        // without rebuilding its remembered state.
                        val subState = rememberUpdatedState<Subscription?>(sub)
                        val premium = rememberUpdatedState(sub.isPremiumSubscription())
                        // Menu-open flag kept per header item, so each subscription has its own.
                        val menu = remember { mutableStateOf(false) }
                        SubscriptionItemLambda(expanded, if (expanded) group else emptyList(), colors, servers, sub.id, group,
                            subState, vm, premium, strings, loading, configs, testing, menu,
                            { groupSub.value = sub; groupOpen.value = true }, strings.settingsTitle(), groupName, groupUrl)(this)
                    }
                    // In bulk mode an expanded group shows selectable rows, ticked when their id
                    // is in the bulk selection; otherwise it shows the normal server rows.
                    if (expanded && bulkMode.value) {
                        items(group, key = { "bulk:" + it.id }) { ServerRowContent(servers, it, it.id in bulk.value, colors)() }
                    } else if (expanded) {
                        items(group.size, key = { "row:" + group[it].id }) { i ->
                            SubscriptionServerItem(group, group, subMap, sub.id, vm, servers, strings, true, query.value, selected,
                                testing, pinging, nameInput, linkInput, editTarget)(this, i)
                        }
                    }
                }
                // The manual group and its header are left out entirely when there are no manual
                // servers.
                if (manual.isNotEmpty()) {
                    val expanded = MANUAL !in hidden.value
                    item(key = MANUAL) {
                        Spacer(Modifier.height(8.dp))
                        ConfigGroupItem(expanded, manual, colors, servers, bulkMode, MANUAL, strings, vm, bulk,
                            renameSelection, groupDelete, testing, manualSettings)
                    }
                    if (expanded) {
                        items(manual.size, key = { "manual:" + manual[it].id }) { i ->
                            ContainedConfigItem(manual, manual, bulk, colors, servers, bulkMode, vm, true, strings, selected, busy,
                                bulk, query, nameInput, linkInput, editTarget)(this, i)
                        }
                    }
                }
                item { Spacer(Modifier.height(16.dp)) }
            }

            // The dialogs follow the list inside the Box, so they are drawn over it.
            if (adding.value) AddDialog(servers, adding, strings, colors)
            // One rename dialog serves two cases: a single server in editTarget, or, when that is
            // null and renameSelection is set, every selected server.
            if (editTarget.value != null || renameSelection.value) {
                val close = { editTarget.value = null; renameSelection.value = false }
                // With no single target, each config whose id is in the bulk selection gets the
                // same new name; either way both flags are cleared afterwards.
                val rename = { name: String ->
                    val target = editTarget.value
                    if (target != null) servers.renameConfig(target, name)
                    else configs.value.filter { it.id in bulk.value }.forEach { servers.renameConfig(it, name) }
                    close()
                }
                RenameDialog(nameInput, rename, close)
            }
            // Server details: Edit closes this dialog, puts the current name into the field and
            // opens the rename dialog for the config; Delete also closes it and goes through the
            // confirmation.
            details.value?.let { config ->
                val close = { details.value = null }
                IncyAlertDialog(
                    onDismissRequest = close,
                    title = { ServerInfoHeaderRow(config, colors) },
                    text = {
                        ServerInfoContent(config, colors,
                            onEdit = { close(); nameInput.value = config.name; editTarget.value = config },
                            onCopy = { actions.copyLink(config) },
                            onDelete = { close(); confirmDelete { servers.deleteConfig(config) } },
                            strings)()
                    },
                    confirmButton = { ConfirmButtonContent(close, strings, colors) },
                )
            }
            // Dismissing the QR dialog clears the pair, which closes it.
            qr.value?.let { (title, content) -> ShareQrDialog(title, content) { qr.value = null } }
            if (deleteOpen.value) {
                ConfirmDelete(deleteOpen, strings, colors) {
                    // Runs the stored delete, then closes the dialog; dismissing without
                    // confirming leaves everything untouched.
                    ConfirmButtonContent({ deleteAction.value(); deleteOpen.value = false }, strings, colors)
                }
            }
            if (groupDelete.value) {
                ConfirmDelete(groupDelete, strings, colors) {
                    // Deletes the manual servers captured in this composition one by one.
                    ConfirmButtonContent({ manual.forEach { servers.deleteConfig(it) }; groupDelete.value = false }, strings, colors)
                }
            }
            if (bulkDelete.value) ConfirmDelete(bulkDelete, strings, colors) { DeleteSelectedConfirmButton(servers, bulkDelete, strings, colors)() }
            val menuSub = groupSub.value
            // The subscription card menu: its actions open settings, copy the subscription text,
            // show it as a QR code, or ask before deleting the subscription.
            if (groupOpen.value && menuSub != null) {
                IncyAlertDialog(
                    onDismissRequest = { groupOpen.value = false },
                    title = { Text(groupName.value) },
                    text = {
                        Column {
                            Text(groupUrl.value, color = colors.textSecondary, fontSize = 11.sp)
                            SubscriptionCardMenu(
                                firstAction = { settingsFor.value = menuSub },
                                secondAction = {
                                    ShareHelper.copyToClipboard(ShareHelper.getSubscriptionText(menuSub))
                                    ToastManager.showSuccess(strings.linkCopied())
                                },
                                thirdAction = { qr.value = menuSub.displayName() to ShareHelper.getSubscriptionText(menuSub) },
                                fourthAction = { confirmDelete { servers.deleteSubscription(menuSub) } },
                                strings = strings, isOpen = groupOpen, colors = colors,
                            )
                        }
                    },
                    confirmButton = { DismissButton(groupOpen, strings, colors)() },
                )
            }
            settingsFor.value?.let { sub -> SettingsDialog(servers, sub, settingsFor, strings, colors) }
            // Remembered inside this branch, the two lists are copied from the subscriptions when
            // the overlay opens and dropped when it closes, so every opening starts from the
            // stored order.
            if (reorderMode.value) {
                val premium = remember { subscriptions.value.filter { it.isPremiumSubscription() }.toMutableStateList() }
                val regular = remember { subscriptions.value.filterNot { it.isPremiumSubscription() }.toMutableStateList() }
                Overlay({ reorderMode.value = false }) {
                    SubscriptionReorderDialogContent(colors, false, strings, premium, regular, { reorderMode.value = false }) {
                        // Saving writes the new order and closes the overlay; cancelling closes it
                        // without saving.
                        servers.saveSubscriptionOrder(it)
                        reorderMode.value = false
                    }
                }
            }
            if (manualSettings.value) {
                Overlay({ manualSettings.value = false }) {
                    // The expanded flag and its toggle use the same MANUAL key as the list.
                    ManualServersDialogSurface(colors, strings, MANUAL !in hidden.value, { servers.toggleExpanded(MANUAL) }) {
                        manualSettings.value = false
                    }
                }
            }
        }
    }
}

/** The "+" dialog: a subscription URL (http/https) is added as a subscription, anything else as a share link. */
@Composable
private fun AddDialog(servers: ServersViewModel, open: MutableState<Boolean>, strings: AppStrings, colors: AppColors) {
    val text = remember { mutableStateOf("") }
    val error = remember { mutableStateOf(false) }
    val add = {
        val input = text.value.trim()
        if (input.startsWith("http://", true) || input.startsWith("https://", true)) {
            val name = runCatching { URI(input).host }.getOrNull() ?: input
            servers.addSubscription(Subscription(id = UUID.randomUUID().toString(), name = name, base = input))
            open.value = false
        } else if (servers.addServerLink(input)) {
            open.value = false
        } else {
            error.value = true
        }
    }
    IncyAlertDialog(
        onDismissRequest = { open.value = false },
        title = { Text(strings.addServerTitle) },
        text = {
            OutlinedTextField(
                text.value, { text.value = it; error.value = false }, Modifier.fillMaxWidth(), singleLine = true,
                label = { Text(strings.subscriptionOrLinkLabel) }, isError = error.value,
            )
        },
        confirmButton = { ConfirmButtonContent(add, strings, colors) },
        dismissButton = { DismissButton(open, strings, colors)() },
    )
}

/** The subscription settings dialog, its fields starting from the stored values. */
@Composable
private fun SettingsDialog(servers: ServersViewModel, sub: Subscription, open: MutableState<Subscription?>, strings: AppStrings, colors: AppColors) {
    // Keyed by sub.id: the fields reset to the stored values when another subscription is opened,
    // but not on each recomposition.
    val name = remember(sub.id) { mutableStateOf(sub.displayName()) }
    // A missing autoRenew value counts as on.
    val autoRenew = remember(sub.id) { mutableStateOf(sub.autoRenew != false) }
    val notify = remember(sub.id) { mutableStateOf(sub.notifyAt != null) }
    val interval = remember(sub.id) {
        // The stored notifyAt in milliseconds is matched to an interval, e.g. 7_200_000 gives
        // INTERVAL_2_HOURS; no match or null falls back to one hour.
        mutableStateOf(SettingsMenuState.entries.firstOrNull { it.duration() == sub.notifyAt } ?: SettingsMenuState.INTERVAL_1_HOUR)
    }
    Overlay({ open.value = null }) {
        SubscriptionSettingsDialogContent(colors, strings, sub, name, autoRenew, notify, interval, { open.value = null }) {
            servers.saveSubscription(it)
            open.value = null
        }
    }
}

/**
 * Shared delete confirmation: dismissing it only clears [open], and what gets deleted is decided
 * entirely by the [confirm] button the caller passes in.
 */
@Composable
internal fun ConfirmDelete(open: MutableState<Boolean>, strings: AppStrings, colors: AppColors, confirm: @Composable () -> Unit) {
    IncyAlertDialog(
        onDismissRequest = { open.value = false },
        title = { Text(strings.delete) },
        text = { Text(strings.deleteServersLabel() + "?") },
        confirmButton = confirm,
        dismissButton = { DismissButton(open, strings, colors)() },
    )
}

/** A dimmed layer over the screen holding a dialog surface; a tap beside it closes it. */
@Composable
private fun Overlay(onDismiss: () -> Unit, content: @Composable () -> Unit) {
    // A tap on the dimmed area calls onDismiss; the null indication means no ripple.
    Box(
        Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f))
            .clickable(remember { MutableInteractionSource() }, null, onClick = onDismiss),
        contentAlignment = Alignment.Center
    ) {
        // This empty click handler takes taps on the dialog itself, so they never reach the
        // dismissing layer behind it.
        Box(Modifier.padding(16.dp).clickable(remember { MutableInteractionSource() }, null) {}) { content() }
    }
}

/** The rename dialog: [name] holds the field's text, Enter or the confirm button hands it to [onRename]. */
@Composable
internal fun RenameDialog(name: MutableState<String>, onRename: (String) -> Unit, onClose: () -> Unit) {
    // Strings and colours are read from the composition locals, so callers pass only the text
    // state and the callbacks.
    val strings = LocalAppStrings.current
    val colors = LocalAppColors.current
    IncyAlertDialog(
        onDismissRequest = onClose,
        title = { RenameDialogTitle(strings, colors) },
        text = { RenameServerTextField(onRename, colors, name) },
        confirmButton = { RenameConfirmButton(onRename, name, strings, colors) },
        dismissButton = { RenameCancelButton(onClose, strings, colors) },
    )
}
