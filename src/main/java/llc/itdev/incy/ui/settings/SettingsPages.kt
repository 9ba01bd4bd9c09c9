/*
 * Builds the Connection, Tunnel, Advanced, Ping and per-app proxy settings pages. Each page
 * collects its preference flows into State and passes them, along with the view model, to section
 * builders. Many builders return composable lambdas that the page then calls inside an item. The
 * Tunnel page can replace itself with the per-app proxy or routing page. The per-app proxy page
 * loads the installed apps off the main thread and reloads them when a counter changes.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import llc.itdev.incy.koin
import llc.itdev.incy.platform.AppInfo
import llc.itdev.incy.presentation.localization.LocalAppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.presentation.theme.LocalAppColors
import llc.itdev.incy.viewmodel.SettingsViewModel

// The settings pages opened from the Settings list. Each is a scrollable list of the existing
// pieces; every value is read from the view model's settings and written through its setters.

@Composable
private fun PageColumn(content: LazyListScope.() -> Unit) = LazyColumn(
    Modifier.fillMaxSize().background(LocalAppColors.current.background),
    contentPadding = PaddingValues(16.dp),
    verticalArrangement = Arrangement.spacedBy(8.dp),
    content = content
)

/** Connection: proxy, DNS, TUN, auto-start, IPv6, log, notifications, host; SOCKS5; DNS servers; filter. */
@Composable
fun ConnectionPage(viewModel: SettingsViewModel, onBack: () -> Unit) {
    val p = viewModel.preferences
    val strings = LocalAppStrings.current
    val colors = LocalAppColors.current
    val clipboard = LocalClipboardManager.current
    // Each preference flow is collected once here, so a written value shows up on the page as soon
    // as the flow emits it.
    val proxy = p.proxyEnabled.flow.collectAsState()
    val dns = p.dnsEnabled.flow.collectAsState()
    val mode = p.tunnelModeSetting.flow.collectAsState()
    val tun = p.tunOptionEnabled.flow.collectAsState()
    val autoStart = p.autoStart.flow.collectAsState()
    val ipv6 = p.ipv6Enabled.flow.collectAsState()
    val log = p.enableLoggingSetting.flow.collectAsState()
    val notifications = p.notificationsEnabled.flow.collectAsState()
    val socksAuth = p.socksAuth.flow.collectAsState()
    val user by p.socksUsername.flow.collectAsState()
    val password by p.socksPassword.flow.collectAsState()
    // Packs the username and password into one State, updated as either flow emits, so the SOCKS
    // section reads both together.
    val credentials = rememberUpdatedState(user to password)
    val udpBlock = p.udpBlock.flow.collectAsState()
    val httpAuth = p.httpProxyAuth.flow.collectAsState()
    val primaryDns = p.primaryDns.flow.collectAsState()
    val secondaryDns = p.secondaryDns.flow.collectAsState()
    val filter = p.filterEnabled.flow.collectAsState()
    PageColumn {
        item {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                IconButton(onClick = onBack, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, strings.backLabel(), tint = colors.iconColor())
                }
                Text(strings.connectionTitle(), color = colors.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            }
        }
        item {
            with(WifiSettingsItem(strings, viewModel, colors, proxy, dns, mode, tun, autoStart, ipv6, log, notifications)) { invoke() }
        }
        item { with(SocksProxySettingsItem(viewModel, colors, socksAuth, credentials, clipboard, udpBlock, httpAuth)) { invoke() } }
        item { DnsSectionItem(strings, viewModel, primaryDns, secondaryDns, dns) }
        item { FilterOptionItem(strings, viewModel, filter)(this) }
    }
}

/** Tunnel: split tunnel, fragmentation, mux, buffer, per-app proxy, IP version, VPN DNS. Routing goes to [onOpen]. */
@Composable
fun TunnelPage(viewModel: SettingsViewModel, onBack: () -> Unit, onOpen: (SettingsSection) -> Unit = {}) {
    // A non-null value shows that page in place of this one; its back action sets it to null,
    // which brings this page back.
    var sub by remember { mutableStateOf<SettingsSection?>(null) }
    if (sub == SettingsSection.PER_APP_PROXY) return PerAppProxyPage(viewModel) { sub = null }
    // The routing page's dependency is resolved through koin once and kept across recompositions.
    if (sub == SettingsSection.ROUTING) return RoutingSettingsScreen(remember { koin() }) { sub = null }
    val p = viewModel.preferences
    val strings = LocalAppStrings.current
    val colors = LocalAppColors.current
    val split = p.splitTunnelEnabled.flow.collectAsState()
    val fragmentation = p.fragmentationEnabled.flow.collectAsState()
    val mux = p.multiplexingSetting.flow.collectAsState()
    val buffer = p.bufferEnabled.flow.collectAsState()
    val ipVersion = p.ipVersion.flow.collectAsState()
    val vpnDns = p.vpnDns.flow.collectAsState()
    val ipVersionOpen = remember { mutableStateOf(false) }
    val vpnDnsOpen = remember { mutableStateOf(false) }
    // Only per-app proxy and routing open inside this page; every other section goes to the
    // caller's onOpen.
    val open: (SettingsSection) -> Unit = { if (it == SettingsSection.PER_APP_PROXY || it == SettingsSection.ROUTING) sub = it else onOpen(it) }
    PageColumn {
        item { TunnelHeaderRow(onBack, strings, colors)(this) }
        item {
            TunnelSettingsItem(strings, viewModel, open, colors, split, fragmentation, mux, buffer, ipVersion, ipVersionOpen, vpnDns, vpnDnsOpen)
        }
    }
}

/** Advanced: interval, chunk size and limit steppers. */
@Composable
fun AdvancedPage(viewModel: SettingsViewModel, onBack: () -> Unit) {
    val p = viewModel.preferences
    val strings = LocalAppStrings.current
    val colors = LocalAppColors.current
    val interval = p.checkInterval.flow.collectAsState()
    val chunk = p.chunkSize.flow.collectAsState()
    val limit = p.limit.flow.collectAsState()
    PageColumn {
        item { AdvancedSettingsHeaderItem(onBack, strings, colors)(this) }
        item { AdvancedSettingsSectionItem(strings, viewModel, colors, interval, chunk, limit)(this) }
    }
}

/** Ping: display mode, method, timeout, URL and the note under them. */
@Composable
fun PingPage(viewModel: SettingsViewModel, onBack: () -> Unit) {
    val strings = LocalAppStrings.current
    val colors = LocalAppColors.current
    val timeout = viewModel.preferences.pingTimeoutSetting.flow.collectAsState()
    PageColumn {
        item { PingTitleItem(onBack, strings, colors) }
        item { with(PingItemContent(viewModel, colors)) { invoke() } }
        item { PingMethodItem(strings, viewModel, colors) }
        item { with(PingTimerItemContent(strings, viewModel, timeout)) { Content() } }
        item { with(PingLinkItemContent(strings, colors, viewModel)) { Content() } }
        item { PingTextContent(strings, colors)() }
    }
}

/** Per-app proxy: mode, the chosen executables (paste/copy), and the installed apps to pick from. */
@Composable
fun PerAppProxyPage(viewModel: SettingsViewModel, onBack: () -> Unit) {
    val p = viewModel.preferences
    val strings = LocalAppStrings.current
    val colors = LocalAppColors.current
    val mode = p.proxyMode.flow.collectAsState()
    val selected = p.proxyApps.flow.collectAsState()
    val apps = remember { mutableStateOf(emptyList<AppInfo>()) }
    val loading = remember { mutableStateOf(true) }
    val refresh = remember { mutableStateOf(0) }
    val query = remember { mutableStateOf("") }
    // HeaderRowContent's refresh bumps the counter: the list is read again.
    LaunchedEffect(refresh.value) {
        loading.value = true
        // Reading the installed apps runs on the IO dispatcher; the spinner flag is set before it
        // starts and cleared only after it finishes.
        withContext(Dispatchers.IO) { InstalledAppsLoader(apps).load() }
        loading.value = false
    }
    val q = query.value.trim()
    // Filters by the trimmed query, ignoring case, on name or executable path; a blank query shows
    // every app.
    val shown = apps.value.filter { q.isEmpty() || it.name.contains(q, true) || it.executablePath.contains(q, true) }
    PageColumn {
        item { AppRowItem(onBack, strings, colors)(this) }
        item { ProxyModeRowContent(strings, colors, viewModel, mode)(this) }
        item { AppLabelItem(strings, colors)(this) }
        item { ProxyAppItemContent(colors, strings, selected, viewModel)(this) }
        item { QueryFieldContent(colors, query, strings)(this) }
        item { HeaderRowContent(strings, colors, selected, viewModel, refresh)(this) }
        when {
            // The spinner is checked first, so a reload hides the old list until the new one is
            // in.
            loading.value -> item { LoadingSpinnerItem(colors)(this) }
            shown.isEmpty() -> item { EmptyMessageItem(strings, colors, query)(this) }
            else -> items(shown.size, key = { shown[it].executablePath }) { AppListItemContent(shown, colors, selected, viewModel)(this, it) }
        }
        // A fixed last item follows the list in every state.
        item(content = PerAppProxyScreenSingletons.content)
    }
}

/** One installed app: check box, name and path, and a dot while it runs; a click toggles it. */
@Composable
fun ProcessRow(app: AppInfo, selected: Boolean, running: Boolean, colors: AppColors, onToggle: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
            .background(if (selected) colors.primary.copy(alpha = 0.12f) else colors.cardBackground)
            .clickable(onClick = onToggle).padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Clicking the box and clicking the row both call onToggle, so the box never changes on
        // its own.
        Checkbox(selected, { onToggle() }, colors = CheckboxDefaults.colors(checkedColor = colors.accent, uncheckedColor = colors.border))
        Column(Modifier.weight(1f)) {
            Text(app.name, color = colors.textPrimary, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(app.executablePath, color = colors.textSecondary, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // The dot appears only while the app is running, taking no space otherwise.
        if (running) Box(Modifier.size(8.dp).background(colors.success, CircleShape))
    }
}

/** SOCKS5 section body: the rows of SocksAuthSettingsContent, as section content. */
fun SocksProxySettingsContent(
    viewModel: SettingsViewModel,
    colors: AppColors,
    expanded: State<Boolean>,
    clipboardContent: State<Pair<String, String>>,
    clipboard: ClipboardManager,
    copyVisible: State<Boolean>,
    socksVisible: State<Boolean>,
): @Composable ColumnScope.() -> Unit {
    // Built once per call, outside composition; the returned lambda only invokes it in the
    // caller's ColumnScope.
    val content = SocksAuthSettingsContent(viewModel, colors, expanded, clipboardContent, clipboard, copyVisible, socksVisible)
    return { with(content) { invoke() } }
}

/** Effect body that clears a status line 3 s after it is set. */
fun ClearErrorAfterDelay(state: MutableState<String?>): suspend CoroutineScope.() -> Unit = { clearErrorAfterDelay(state) }
