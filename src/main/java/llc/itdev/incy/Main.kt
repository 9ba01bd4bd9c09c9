/*
 * Starts the dependency graph, runs the subscription sync hook, collects backup links from the
 * command line and opens one undecorated window. Root picks its colours from the user's theme or
 * from a provider theme. It then shows either one of three tab screens or a settings page in their
 * place. A page is an untyped navigation value that screens hand back through an onOpen callback,
 * and PageContent matches it against known enum values. Closing goes through one exit lambda that
 * stops the core before the application ends.
 */
package llc.itdev.incy

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.unit.DpSize
import javax.imageio.ImageIO
import llc.itdev.incy.ui.settings.AppIconItem
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowScope
import androidx.compose.ui.window.WindowState
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import llc.itdev.incy.data.subscription.SubscriptionRepository
import llc.itdev.incy.data.subscription.SubscriptionSync
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.presentation.theme.AppThemeMode
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.localization.LocalAppStrings
import llc.itdev.incy.presentation.theme.IncyTokens
import llc.itdev.incy.presentation.theme.IncyTokensLocal
import llc.itdev.incy.presentation.theme.LocalAppColors
import llc.itdev.incy.presentation.theme.parseHexColor
import llc.itdev.incy.presentation.ui.components.IncyTitleBar
import llc.itdev.incy.presentation.ui.components.ToastHost
import llc.itdev.incy.ui.settings.SettingsAction
import llc.itdev.incy.ui.settings.SettingsSection
import llc.itdev.incy.ui.settings.AboutPage
import llc.itdev.incy.ui.settings.AdvancedPage
import llc.itdev.incy.ui.settings.ConnectionPage
import llc.itdev.incy.ui.settings.PerAppProxyPage
import llc.itdev.incy.ui.settings.PingPage
import llc.itdev.incy.ui.settings.TunnelPage
import llc.itdev.incy.ui.settings.BackupSettingsScreen
import llc.itdev.incy.ui.settings.RoutingSettingsScreen
import llc.itdev.incy.ui.settings.HomeScreen
import llc.itdev.incy.ui.settings.ServersScreen
import llc.itdev.incy.ui.settings.SettingsScreen
import llc.itdev.incy.ui.settings.SettingsLink
import llc.itdev.incy.ui.settings.LanguagePage
import llc.itdev.incy.ui.settings.AppIconPage
import llc.itdev.incy.ui.settings.StatisticsPage
import llc.itdev.incy.ui.settings.UrlSchemesPage
import llc.itdev.incy.ui.settings.TunnelLogsScreen
import llc.itdev.incy.viewmodel.SettingsNavigator
import llc.itdev.incy.viewmodel.SettingsViewModel
import llc.itdev.incy.service.BackupService
import llc.itdev.incy.service.VpnController
import org.koin.core.context.startKoin
import org.koin.java.KoinJavaComponent

/** The three top-level screens of the window. */
enum class Screen(val icon: ImageVector) { Home(Icons.Default.Home), Servers(Icons.Default.Dns), Settings(Icons.Default.Settings) }

/** Looks up one of the program's classes that [appModule] creates. */
inline fun <reified T : Any> koin(): T = KoinJavaComponent.get(T::class.java)

/** The window's content: title bar, the current screen or page, the navigation bar and the toast host. */
@Composable
fun WindowScope.Root(state: WindowState, onClose: () -> Unit, startPage: Any? = null) {
    // remember keeps the same view model across recompositions, and koin() returns the graph's
    // single instance.
    val settings = remember { koin<SettingsViewModel>() }
    val themeMode by settings.themeMode.collectAsState()
    // A picked provider theme (see SettingsNavigator) gives its primary, background and card colours;
    // the other colours come from the app theme as dark or light as its background, so text stays readable.
    val provider by settings.preferences.currentProvider.collectAsState()
    // remember does the graph lookup once, and Root recomposes whenever the collected subscription
    // list changes.
    val subscriptions by remember { koin<SubscriptionRepository>().subscriptions }.collectAsState()
    // Finds the subscription whose prefixed id equals the stored provider value. theme stays null
    // when no provider is picked, when that subscription is gone, or when it carries no provider
    // theme; the plain app colours are then used.
    val theme = subscriptions.firstOrNull { SettingsNavigator.PROVIDER + it.id == provider }?.config?.providerTheme
    val background = parseHexColor(theme?.backgroundColor)
    // For example, a near-black provider background has luminance well under 0.5, so DARK base
    // colours are used whatever the user's theme mode is. Without a parsed background the user's
    // mode applies.
    val mode = if (background == null) themeMode else if (background.luminance() < 0.5f) AppThemeMode.DARK else AppThemeMode.LIGHT
    // Each provider colour replaces the app colour only when it parses; a missing or unreadable
    // value keeps the app colour.
    val colors = AppColors.forTheme(mode).let { app ->
        if (theme == null) app else app.copy(
            primary = parseHexColor(theme.primaryColor) ?: app.primary,
            background = background ?: app.background,
            card = parseHexColor(theme.cardColor) ?: app.card,
        )
    }
    // Screens read colours, strings and tokens from these locals, so everything below sees the
    // provider-adjusted palette.
    CompositionLocalProvider(
        LocalAppColors provides colors,
        LocalAppStrings provides remember { AppStrings() },
        IncyTokensLocal provides IncyTokens()
    ) {
        // The selected tab survives opening and closing pages, so going back from a page returns
        // to the tab it came from.
        var screen by remember { mutableStateOf(Screen.Home) }
        // A page opened from Settings: a SettingsAction, SettingsSection or SettingsLink value.
        var page by remember { mutableStateOf(startPage) }
        Column(Modifier.fillMaxSize().background(colors.background)) {
            IncyTitleBar(state, onClose)
            Box(Modifier.weight(1f).fillMaxWidth()) {
                // A local copy is needed because a delegated var cannot be smart-cast to non-null.
                val open = page
                // TunnelPage also gets onOpen, so a page can replace itself with another page;
                // onBack clears page and the tab shows again.
                if (open != null) PageContent(open, settings, { page = it }) { page = null }
                else ScreenContent(screen) { page = it }
                // Drawn after the content in the same Box, so toasts sit over whichever screen or
                // page is shown.
                ToastHost(Modifier.align(Alignment.BottomCenter).padding(16.dp))
            }
            NavigationBar(containerColor = colors.surface) {
                Screen.entries.forEach {
                    NavigationBarItem(
                        selected = it == screen && page == null,
                        onClick = { screen = it; page = null },
                        icon = { Icon(it.icon, it.name) },
                        label = { Text(it.name) },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = colors.primary, selectedTextColor = colors.primary,
                            unselectedIconColor = colors.textSecondary, unselectedTextColor = colors.textSecondary,
                            indicatorColor = colors.primary.copy(alpha = 0.12f)
                        )
                    )
                }
            }
        }
    }
}

@Composable
private fun ScreenContent(screen: Screen, onOpen: (Any) -> Unit) {
    when (screen) {
        // Each koin() infers its type from the parameter it fills, and remember keeps the lookup
        // out of recomposition.
        Screen.Home -> HomeScreen(remember { koin() }, remember { koin() }, remember { koin() })
        Screen.Servers -> ServersScreen(remember { koin() }, remember { koin() })
        Screen.Settings -> SettingsScreen(remember { koin() }, onOpen)
    }
}

/** Routes each navigation value to its page. */
@Composable
private fun PageContent(page: Any, settings: SettingsViewModel, onOpen: (Any) -> Unit, onBack: () -> Unit) {
    // Matches by equality against enum constants, and several values can lead to the same page.
    // Any other value calls onBack during composition, which clears page so the tab shows.
    when (page) {
        SettingsAction.TUNNEL_LOGS, SettingsSection.TUNNEL_LOGS -> TunnelLogsScreen(settings, onBack)
        SettingsAction.CONNECTION -> ConnectionPage(settings, onBack)
        SettingsAction.TUNNEL -> TunnelPage(settings, onBack, onOpen)
        SettingsAction.ADVANCED -> AdvancedPage(settings, onBack)
        SettingsAction.PING -> PingPage(settings, onBack)
        SettingsAction.STATISTICS -> StatisticsPage(onBack)
        SettingsSection.LANGUAGE -> LanguagePage(settings, onBack)
        SettingsSection.APP_ICON -> AppIconPage(settings, onBack)
        SettingsSection.PER_APP_PROXY -> PerAppProxyPage(settings, onBack)
        SettingsSection.ROUTING, SettingsSection.ROUTING_PROFILES -> RoutingSettingsScreen(remember { koin() }, onBack)
        SettingsLink.BACKUP -> BackupSettingsScreen(onBack)
        SettingsLink.ABOUT -> AboutPage(onBack)
        SettingsLink.URL_SCHEMES -> UrlSchemesPage(onBack)
        else -> onBack()
    }
}

/** [args] may carry backup links (`incy://backup/...`) handed to the program; the backup page restores them. */
fun main(args: Array<String>) {
    // Koin must be started before anything calls koin(). UsageRepository is created right here
    // because it is marked createdAtStart.
    val koin = startKoin { modules(appModule) }.koin
    // Runs once per launch, before the window opens.
    koin.get<SubscriptionSync>().onAppOpen()
    // Only arguments with the backup link prefix are taken; every other argument is ignored.
    val links = args.filter { it.startsWith(BackupService.LINK_PREFIX) }
    // Each link goes to the shared BackupService before the window is built.
    links.forEach(koin.get<BackupService>()::receiveLink)
    application {
        // Fixed starting size of 440 by 780 dp.
        val state = rememberWindowState(size = DpSize(440.dp, 780.dp))
        // The window shows the icon chosen on the app-icon page.
        val iconId by koin.get<SettingsViewModel>().preferences.appIcon.flow.collectAsState()
        // Reloaded only when the icon id changes. A missing resource gives null, and the window
        // then has no custom icon.
        val icon = remember(iconId) {
            javaClass.classLoader.getResourceAsStream(AppIconItem(iconId, null).resourcePath())
                ?.use { BitmapPainter(ImageIO.read(it).toComposeImageBitmap()) }
        }
        // Closing stops the core (and restores the system proxy) before the program ends.
        val exit = { VpnController.disconnect(); exitApplication() }
        // undecorated removes the system frame, so IncyTitleBar in Root draws the bar and gets the
        // same exit lambda for its close button.
        Window(onCloseRequest = exit, state = state, title = "INCY", icon = icon, undecorated = true) {
            // Opens on the backup page only when backup links were passed; otherwise takeIf gives
            // null and Home shows.
            Root(state, exit, SettingsLink.BACKUP.takeIf { links.isNotEmpty() })
        }
    }
}
