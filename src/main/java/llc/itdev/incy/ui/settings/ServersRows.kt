/*
 * Supplies the building blocks of the servers screen: rows for servers inside and outside
 * subscription groups, the subscription header card, the search and protocol filters, the
 * bulk-selection bar, detail lines, a cached image and a banner. The three public server-row
 * variants all lead into the private ServerRow, which lays out the name, address, latency and ping
 * button and fills its menu slot with ServerRowMenuContent. Menu actions the caller does not pass
 * in are taken from LocalServerRowActions. When nothing is provided there, those ?. calls become
 * no-ops. A group card is drawn in two parts: showSubscription rounds only its top corners, and
 * subscriptionServerRowContainer rounds the bottom of the last row.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.awt.Desktop
import java.net.URI
import java.text.DateFormat
import java.text.SimpleDateFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import llc.itdev.incy.domain.model.ProxyProtocol
import llc.itdev.incy.domain.model.Subscription
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.localization.LocalAppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.presentation.theme.LocalAppColors
import llc.itdev.incy.presentation.ui.screens.ServerDialogContent

// The shared pieces the Servers screen's rows, headers and dialogs call.

/** What a server row's menu asks of the Servers screen beyond the callbacks its piece passes in. */
internal class ServerRowActions(
    val copyLink: (VLESSConfig) -> Unit,
    val favorites: Set<String>,
    val toggleFavorite: (VLESSConfig) -> Unit,
    val duplicate: (VLESSConfig) -> Unit,
    val showQr: (VLESSConfig) -> Unit,
    val details: (VLESSConfig) -> Unit,
    /** Asks the user to confirm, then runs the given deletion. */
    val confirmDelete: (VLESSConfig, () -> Unit) -> Unit,
)

/**
 * Defaults to null, so every use goes through ?.: favourites then read as an empty set, and
 * callbacks built from it do nothing.
 */
internal val LocalServerRowActions = staticCompositionLocalOf<ServerRowActions?> { null }

/** One row of a group's list; the last one closes the group's card. */
@Composable
fun subscriptionServerRowContainer(isLast: Boolean, content: @Composable () -> Unit) {
    // Rows above the last are square, so consecutive rows join into one surface. The last row adds
    // 16 dp bottom corners and 6 dp padding, closing the card that showSubscription opens with
    // rounded top corners.
    val shape = if (isLast) RoundedCornerShape(bottomStart = 16.dp, bottomEnd = 16.dp) else RectangleShape
    Box(
        Modifier.fillMaxWidth().clip(shape).background(LocalAppColors.current.surface.copy(alpha = 0.5f))
            .padding(bottom = if (isLast) 6.dp else 0.dp)
    ) { content() }
}

/**
 * Same container under a capitalised name; it delegates unchanged.
 */
@Composable
fun SubscriptionServerRowContainer(isLast: Boolean, content: @Composable () -> Unit) =
    subscriptionServerRowContainer(isLast, content)

/** A server of a subscription group: tap selects it, the menu offers the rest. */
@Composable
fun showVlessConfig(
    config: VLESSConfig,
    isSelected: Boolean,
    isActive: Boolean,
    isPending: Boolean,
    onSelect: () -> Unit,
    onPing: () -> Unit,
    onShare: ((VLESSConfig) -> Unit)?,
    onDelete: () -> Unit,
    deletable: Boolean,
    onEdit: ((VLESSConfig) -> Unit)?,
    onCopy: ((VLESSConfig) -> Unit)?,
    expanded: Boolean,
    expandSignal: String,
) {
    // Read once per composition. A null value still lets the row draw, with the favourite flag
    // false.
    val actions = LocalServerRowActions.current
    // The row looks selected when isSelected is true. busy combines isActive and isPending, so
    // either one shows the spinner and disables the ping button. When deletable is false, the menu
    // gets no delete callback; otherwise delete first goes through confirmDelete, which is handed
    // onDelete to run.
    ServerRow(config, isSelected, isActive || isPending, onSelect, onPing) { menuOpen ->
        ServerRowMenuContent(
            LocalAppColors.current, LocalAppStrings.current, config, isManual = true,
            isFavorite = actions?.favorites.orEmpty().contains(config.favoriteKey), showDetails = true, menuExpanded = menuOpen,
            onEdit = { actions?.toggleFavorite?.invoke(config) },
            onDuplicate = { actions?.duplicate?.invoke(config) },
            onDelete = if (deletable) { { actions?.confirmDelete?.invoke(config, onDelete) } } else null,
            onCopyLink = onShare,
            onShowQr = actions?.showQr,
            onPing = { onPing() },
            onExport = null,
            onDetails = actions?.details,
        )
    }
}

/** A server card of ServerCardContent's shape: tap ticks it, the speed button tests it, the menu offers the rest. */
@Composable
fun showVlessConfig(
    config: VLESSConfig,
    isActive: Boolean,
    isChecked: Boolean,
    isPending: Boolean,
    onToggleClick: () -> Unit,
    onCheckClick: () -> Unit,
    onEditClick: () -> Unit,
    onItemClick: (VLESSConfig) -> Unit,
    onSaveClick: (VLESSConfig) -> Unit,
    onDeleteClick: () -> Unit,
    enabled: Boolean,
    label: String,
    showActions: Boolean,
    onSelectionChange: (VLESSConfig) -> Unit,
    onConfigChange: (VLESSConfig) -> Unit,
) {
    val actions = LocalServerRowActions.current
    // A checked card gets a 12% primary wash behind the whole row; an unchecked one is
    // transparent.
    Box(Modifier.background(if (isChecked) LocalAppColors.current.primary.copy(alpha = 0.12f) else Color.Transparent)) {
        // The positional call maps isActive to the selected look, isPending to busy, onCheckClick
        // to the row tap and onToggleClick to the ping button. The menu's ping item also calls
        // onToggleClick, onSaveClick serves as copy link, and onItemClick as details.
        ServerRow(config, isActive, isPending, onCheckClick, onToggleClick, showActions) { menuOpen ->
            ServerRowMenuContent(
                LocalAppColors.current, LocalAppStrings.current, config, isManual = true,
                isFavorite = actions?.favorites.orEmpty().contains(config.favoriteKey), showDetails = enabled, menuExpanded = menuOpen,
                onEdit = { actions?.toggleFavorite?.invoke(config) },
                onDuplicate = { actions?.duplicate?.invoke(config) },
                onDelete = { actions?.confirmDelete?.invoke(config, onDeleteClick) },
                onCopyLink = onSaveClick,
                onShowQr = actions?.showQr,
                onPing = { onToggleClick() },
                onExport = null,
                onDetails = onItemClick,
            )
        }
    }
}

/** A subscription's header card: tap expands it; refresh, settings, and a menu with the rest. */
@Composable
fun showSubscription(
    subscription: Subscription,
    configCount: Int,
    isExpanded: Boolean,
    isActive: Boolean,
    isProminent: Boolean,
    onClick: () -> Unit,
    onRefresh: () -> Unit,
    onDelete: () -> Unit,
    onEdit: () -> Unit,
    onSettings: () -> Unit,
    onPing: (() -> Unit)?,
    onExport: (() -> Unit)?,
) {
    val colors = LocalAppColors.current
    val strings = LocalAppStrings.current
    // The menu's open flag is remembered per header, so each subscription card opens and closes
    // its own menu.
    val menuOpen = remember { mutableStateOf(false) }
    // A prominent card is rounded on all corners. Otherwise only the top is rounded, so the
    // group's rows can continue below it.
    val shape = if (isProminent) RoundedCornerShape(12.dp) else RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
    Row(
        Modifier.fillMaxWidth().padding(top = 6.dp).clip(shape).background(colors.surface.copy(alpha = 0.5f))
            .clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(if (isExpanded) Icons.Default.KeyboardArrowDown else Icons.Default.ChevronRight, null, Modifier.size(16.dp), tint = colors.textSecondary)
        Spacer(Modifier.width(6.dp))
        Text(
            subscription.displayName(), Modifier.weight(1f), color = if (isActive) colors.primary else colors.textPrimary,
            fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis
        )
        Text(
            "$configCount", Modifier.clip(RoundedCornerShape(50)).background(colors.accent.copy(alpha = 0.15f))
                .padding(horizontal = 8.dp, vertical = 2.dp), color = colors.accent, fontSize = 11.sp, fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.width(6.dp))
        // These calls use this file's round IconButton, not the Material one, so they take only an
        // icon, the palette and a click handler.
        IconButton(Icons.Default.Refresh, colors, onRefresh)
        Spacer(Modifier.width(6.dp))
        IconButton(Icons.Default.Settings, colors, onSettings)
        Box {
            // Tapping the three-dot icon only opens the menu; a tap outside dismisses it through
            // onDismissRequest.
            Icon(Icons.Default.MoreVert, strings.menuLabel, Modifier.size(28.dp).clickable { menuOpen.value = true }.padding(6.dp), tint = colors.textSecondary)
            DropdownMenu(expanded = menuOpen.value, onDismissRequest = { menuOpen.value = false }) {
                // listOfNotNull drops the ping and export entries when their callbacks are null,
                // so the menu holds two to four items, always starting with edit and ending with
                // delete. Delete is recognised by reference (===) and drawn in the error colour.
                // Each item closes the menu before running its action.
                listOfNotNull(strings.edit to onEdit, onPing?.let { strings.pingLabel() to it },
                    onExport?.let { strings.exportLabel to it }, strings.delete to onDelete).forEach { (text, action) ->
                    DropdownMenuItem(
                        text = { Text(text, color = if (action === onDelete) colors.error else colors.textPrimary) },
                        onClick = { menuOpen.value = false; action() }
                    )
                }
            }
        }
    }
}

/** A plain label in the unselected look of [LabelTextContent]. */
@Composable
fun LabelText(text: String) = LabelTextContent(false, LocalAppColors.current, text)

/** A server without a subscription; the arguments follow ConfigRowContent's positional call. */
@Composable
fun ConfigItem(
    config: VLESSConfig,
    isActive: Boolean,
    isTagged: Boolean,
    isSelected: Boolean,
    onClick: () -> Unit,
    onSecond: () -> Unit,
    onThird: () -> Unit,
    isEnabled: Boolean,
    searchQuery: String,
    modifier: Modifier,
    showActions: Boolean,
    onShare: (VLESSConfig) -> Unit,
    onText: (String) -> Unit,
    onConfig: (VLESSConfig?) -> Unit,
) {
    val actions = LocalServerRowActions.current
    // The caller's modifier wraps the selection tint, so its padding or sizing applies to the
    // tinted area too.
    Box(modifier.background(if (isSelected) LocalAppColors.current.primary.copy(alpha = 0.12f) else Color.Transparent)) {
        // isActive drives the selected look, isTagged the busy spinner, onClick the row tap, and
        // onSecond both the ping button and the menu's ping entry. onThird runs only through
        // confirmDelete. Copy link comes from the provided actions, not from onShare.
        ServerRow(config, isActive, isTagged, onClick, onSecond, showActions) { menuOpen ->
            ServerRowMenuContent(
                LocalAppColors.current, LocalAppStrings.current, config, isManual = true,
                isFavorite = actions?.favorites.orEmpty().contains(config.favoriteKey), showDetails = isEnabled, menuExpanded = menuOpen,
                onEdit = { actions?.toggleFavorite?.invoke(config) },
                onDuplicate = { actions?.duplicate?.invoke(config) },
                onDelete = { actions?.confirmDelete?.invoke(config, onThird) },
                onCopyLink = actions?.copyLink,
                onShowQr = actions?.showQr,
                onPing = { onSecond() },
                onExport = null,
                onDetails = actions?.details,
            )
        }
    }
}

/**
 * The shared layout behind the three public row variants. The menu lambda runs inside the
 * DropdownMenu's ColumnScope and receives the row's open flag.
 */
@Composable
private fun ServerRow(
    config: VLESSConfig,
    selected: Boolean,
    busy: Boolean,
    onClick: () -> Unit,
    onPing: () -> Unit,
    showActions: Boolean = true,
    menu: @Composable ColumnScope.(MutableState<Boolean>) -> Unit,
) {
    val colors = LocalAppColors.current
    val menuOpen = remember { mutableStateOf(false) }
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(
                config.name, color = if (selected) colors.primary else colors.textPrimary, fontSize = 13.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal, maxLines = 1, overflow = TextOverflow.Ellipsis
            )
            // The protocol is shown through string interpolation, which uses its toString, whereas
            // ServerGridItem's protocol line uses label.
            Text("${config.protocol} · ${config.address}:${config.port}", color = colors.textSecondary, fontSize = 10.sp, maxLines = 1)
        }
        // LatencyText is called only when pingMs is non-null, so an unmeasured server shows
        // nothing here instead of the dash LatencyText would draw.
        config.pingMs?.let { LatencyText(it) }
        // Without actions, the row ends after the latency and drops the ping and menu buttons;
        // tapping the row still calls onClick.
        if (!showActions) return@Row
        // The ping target is disabled while busy, and a spinner replaces the speed icon.
        Box(Modifier.size(28.dp).clickable(enabled = !busy, onClick = onPing), contentAlignment = Alignment.Center) {
            if (busy) CircularProgressIndicator(Modifier.size(13.dp), color = colors.primary, strokeWidth = 1.5.dp)
            else Icon(Icons.Default.Speed, LocalAppStrings.current.pingLabel(), Modifier.size(14.dp), tint = colors.textSecondary)
        }
        Box {
            Icon(Icons.Default.MoreVert, LocalAppStrings.current.menuLabel, Modifier.size(28.dp).clickable { menuOpen.value = true }.padding(6.dp), tint = colors.textSecondary)
            // Passing menuOpen lets each variant's menu content see and reset the same flag the
            // three-dot icon sets.
            DropdownMenu(expanded = menuOpen.value, onDismissRequest = { menuOpen.value = false }) { menu(menuOpen) }
        }
    }
}

/** The server search field. */
@Composable
fun ServerSearchField(value: String, onValueChange: (String) -> Unit) {
    // Single-line and full width. The field always shows value, so typed text appears only when
    // the caller passes the edited text back in.
    OutlinedTextField(
        value = value, onValueChange = onValueChange, modifier = Modifier.fillMaxWidth(), singleLine = true,
        placeholder = { Text(LocalAppStrings.current.searchPlaceholder()) }, leadingIcon = { Icon(Icons.Default.Search, null) },
        colors = LocalAppColors.current.let { OutlinedTextFieldDefaults.colors(focusedTextColor = it.textPrimary, unfocusedTextColor = it.textPrimary) }
    )
}

/** Protocol chips; "All" (null) shows every protocol. */
@Composable
fun ProtocolPicker(protocols: List<ProxyProtocol>, selectedProtocol: ProxyProtocol?, onProtocolSelected: (ProxyProtocol?) -> Unit) {
    val colors = LocalAppColors.current
    // The chips scroll horizontally when they are wider than the screen.
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        (listOf(null) + protocols).forEach { p ->
            val sel = p == selectedProtocol
            // null is put first and drawn as the All chip. A chip is highlighted when it equals
            // selectedProtocol, so a null selection highlights All. A tap passes that chip's
            // value, which is null for All.
            Text(
                p?.label ?: LocalAppStrings.current.allProtocols, color = if (sel) colors.buttonText else colors.textPrimary, fontSize = 12.sp,
                modifier = Modifier.clip(RoundedCornerShape(8.dp)).background(if (sel) colors.primary else colors.surface)
                    .clickable { onProtocolSelected(p) }.padding(horizontal = 10.dp, vertical = 6.dp)
            )
        }
    }
}

/** Bulk-selection bar: a "select" button, or (in selection mode) the count, select all, delete and close. */
@Composable
fun showPanel(
    count: Int, enabled: Boolean, disabled: Boolean, onToggleExpanded: () -> Unit, onDismiss: () -> Unit,
    onOpenDialog: () -> Unit, busy: Boolean, selectedCount: Int, onEnterBulk: () -> Unit, onToggleAll: () -> Unit,
    onOpenMenu: () -> Unit, onExitBulk: () -> Unit, onConfirm: () -> Unit,
) {
    val colors = LocalAppColors.current
    val strings = LocalAppStrings.current
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // In selection mode, selectedCount is formatted with String.format and
        // selectedCountFormat. Outside it, the plain count is shown.
        Text(if (enabled) String.format(strings.selectedCountFormat, selectedCount) else "$count", Modifier.weight(1f), color = colors.textSecondary, fontSize = 12.sp)
        // Outside selection mode, only the checklist button is drawn, and return@Row ends the row
        // there.
        if (!enabled) {
            IconButton(Icons.Default.Checklist, colors, onEnterBulk)
            return@Row
        }
        // Select all always calls onToggleAll; whether that selects or clears is decided by the
        // callback.
        TextButton(onClick = onToggleAll) { Text(strings.selectAll) }
        // Delete stays disabled until at least one item is selected, and it calls onConfirm rather
        // than deleting directly.
        TextButton(onClick = onConfirm, enabled = selectedCount > 0) { Text(strings.delete, color = colors.error) }
        IconButton(Icons.Default.Close, colors, onExitBulk)
    }
}

/** A small round icon button in the palette's colours. */
@Composable
fun IconButton(icon: ImageVector, colors: AppColors, onClick: () -> Unit) {
    // A 28 dp circle (50% corner radius) on a half-alpha surface. The icon has no content
    // description.
    Box(
        Modifier.size(28.dp).clip(RoundedCornerShape(50)).background(colors.surface.copy(alpha = 0.5f)).clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) { Icon(icon, null, Modifier.size(14.dp), tint = colors.textTertiary) }
}

/** One "label: value" line of the server details. */
@Composable
fun TextFieldHint(label: String, value: Any) {
    val colors = LocalAppColors.current
    Row {
        Text("$label: ", color = colors.textSecondary, fontSize = 12.sp)
        // The value is converted with toString, so numbers and enums show as their string form.
        Text(value.toString(), color = colors.textPrimary, fontSize = 12.sp)
    }
}

/** The image at [url] (cached on disk), or [content] while it loads or when it cannot be had. */
@Composable
fun CachedImage(url: String, modifier: Modifier, content: @Composable () -> Unit) {
    // produceState starts from the cached bitmap and is keyed on url, so a new url restarts it.
    // downloadBitmap runs on Dispatchers.IO only when the cache gave null.
    val bitmap by produceState(ImageCache.loadCachedBitmap(url), url) {
        if (value == null) value = withContext(Dispatchers.IO) { ImageCache.downloadBitmap(url) }
    }
    // Until a bitmap exists, including for good if the download also yields null, the content slot
    // is drawn instead.
    Box(modifier) { bitmap?.let { Image(it, null, Modifier.fillMaxWidth()) } ?: content() }
}

/** A provider's banner: optional icon and title, the text, and a button opening [url]. */
@Composable
fun PremiumBanner(text: String, title: String?, url: String?, buttonText: String?, iconUrl: String?) {
    val colors = LocalAppColors.current
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp).clip(RoundedCornerShape(12.dp))
            .background(AppColors.premium.copy(alpha = 0.1f)).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon's fallback content is empty, so the 28 dp slot stays blank until the image
        // loads. The spacer is added whenever iconUrl is set.
        iconUrl?.let { CachedImage(it, Modifier.size(28.dp).clip(RoundedCornerShape(6.dp))) {}; Spacer(Modifier.width(8.dp)) }
        Column(Modifier.weight(1f)) {
            title?.let { Text(it, color = colors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }
            Text(text, color = colors.textSecondary, fontSize = 12.sp)
        }
        if (url != null) {
            // The link opens through java.awt.Desktop. Any exception, for example from a malformed
            // URI or a platform without browse support, is caught, and the tap then has no effect.
            TextButton(onClick = { try { Desktop.getDesktop().browse(URI(url)) } catch (_: Exception) { } }) {
                // When buttonText is null, the localized open label is used instead.
                Text(buttonText ?: LocalAppStrings.current.openLabel, color = AppColors.premium)
            }
        }
    }
}

/**
 * A new SimpleDateFormat is built on each call, so callers never share an instance. The pattern
 * gives day, month and two-digit year, then 24-hour time, in the default locale and time zone.
 */
fun getDateFormat(): DateFormat = SimpleDateFormat("dd.MM.yy HH:mm")

/**
 * These helpers read .value, so calling them during composition subscribes the caller to that
 * state.
 */
fun readSubscription(state: State<Subscription?>): Subscription? = state.value
fun readProtocolList(state: State<List<ProxyProtocol>>): List<ProxyProtocol> = state.value
fun readProtocol(state: State<ProxyProtocol?>): ProxyProtocol? = state.value

/** A link row of the subscription settings: icon and label in [color]. */
@Composable
fun ColumnScope.SettingsTitleText(icon: ImageVector, label: String, color: Color, onClick: () -> Unit) {
    // The whole row is clickable, with the 14 dp padding inside the touch area.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, Modifier.size(18.dp), tint = color)
        Spacer(Modifier.width(12.dp))
        Text(label, color = color, fontSize = 14.sp)
    }
}

// Labels of SubscriptionCardMenu's items: settings, copy, QR code, delete.
@Composable fun SubscriptionMenuTitleText(strings: AppStrings) = Text(strings.settingsTitle())
@Composable fun SubscriptionStatusText(strings: AppStrings) = Text(strings.copy)
@Composable fun SubscriptionPlanText(strings: AppStrings) = Text(strings.qrTitle())
/**
 * The delete label and icon both use the error colour.
 */
@Composable fun SubscriptionDeleteText(strings: AppStrings, colors: AppColors) = Text(strings.delete, color = colors.error)
@Composable fun SubscriptionDeleteIcon(colors: AppColors) = Icon(Icons.Default.Delete, null, Modifier.size(18.dp), tint = colors.error)

/** The manual-servers dialog body. */
@Composable
internal fun ManualServersDialogContent(
    palette: AppColors, texts: AppStrings, checked: Boolean, onCheckedChange: (Boolean) -> Unit, onButtonClick: () -> Unit,
) = ServerDialogContent(palette, texts, checked, onCheckedChange, onButtonClick).Build()

// Action classes ServerCardContent names, pointing at their twins.
internal typealias ConfigToggleAction = ConnectConfigItemAction
/**
 * A typealias adds no new type, so each alias and the class it names are interchangeable.
 */
internal typealias ConfigCheckAction = DeleteConfigItemAction
internal typealias ConfigDeleteAction = DeleteConfigAction
