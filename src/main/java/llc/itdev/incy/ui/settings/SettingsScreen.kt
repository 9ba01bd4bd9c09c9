package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tune
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.MutableStateFlow
import llc.itdev.incy.data.subscription.SubscriptionRepository
import llc.itdev.incy.domain.model.Subscription
import llc.itdev.incy.presentation.localization.LocalAppStrings
import llc.itdev.incy.presentation.theme.AppThemeMode
import llc.itdev.incy.presentation.theme.LocalAppColors
import llc.itdev.incy.viewmodel.SettingsNavigator
import llc.itdev.incy.viewmodel.SettingsViewModel
import org.koin.core.context.GlobalContext

/**
 * The main Settings list. Rows that open a page call [onOpen] with their SettingsAction,
 * SettingsSection or SettingsLink value. The provider-theme cards list the subscriptions of the
 * SubscriptionRepository that Koin holds (none while Koin is not started).
 */
@Composable
fun SettingsScreen(viewModel: SettingsViewModel, onOpen: (Any) -> Unit) {
    val strings = LocalAppStrings.current
    val colors = LocalAppColors.current
    val p = viewModel.preferences
    val themeMode = viewModel.themeMode.collectAsState()
    val darkTheme = remember { derivedStateOf { themeMode.value == AppThemeMode.DARK } }
    val template = viewModel.selectedThemeFlow().collectAsState()
    val language = p.language.flow.collectAsState()
    val navigator = remember(viewModel) { SettingsNavigator(viewModel) }
    val providerId = navigator.providerId.collectAsState("")
    val subs = remember {
        GlobalContext.getOrNull()?.getOrNull<SubscriptionRepository>()?.subscriptions ?: MutableStateFlow(emptyList<Subscription>())
    }.collectAsState()
    val first = p.firstToggle.flow.collectAsState()
    val second = p.secondToggle.flow.collectAsState()
    val third = p.thirdToggle.flow.collectAsState()
    val fourth = p.fourthToggle.flow.collectAsState()
    val confirmed = p.confirmed.flow.collectAsState()
    val pingEnabled = p.pingEnabled.flow.collectAsState()
    val pingCount = p.pingCount.flow.collectAsState()
    val statistics = p.statisticsEnabled.flow.collectAsState()
    val autoUpdate = p.autoUpdateEnabled.flow.collectAsState()
    val battery = p.batteryOptimization.flow.collectAsState()
    val verbose = p.verboseLogging.flow.collectAsState()
    val logInterval = p.logInterval.flow.collectAsState()
    val appearanceOpen = remember { mutableStateOf(false) }
    val languageOpen = remember { mutableStateOf(false) }
    val autoSyncOpen = remember { mutableStateOf(false) }
    val resetOpen = remember { mutableStateOf(false) }

    LazyColumn(Modifier.fillMaxSize().testTag("settings"), contentPadding = PaddingValues(16.dp)) {
        item { with(SettingsHeaderItem(strings, colors)) { Content() } }
        item {
            AppearanceSectionItem(
                strings, colors, onOpen, viewModel, themeMode, appearanceOpen, darkTheme.value, navigator, subs,
                providerId.value, language,
            )
        }
        item {
            SettingsSection(strings.settingsLabel(), Icons.Default.Tune) {
                MainScreenContent(
                    strings, viewModel, colors, template.value == "compact", onOpen, pingEnabled, pingCount, statistics,
                    autoUpdate, darkTheme, battery, language, languageOpen, verbose, logInterval,
                )
            }
        }
        item { ConnectionSectionItem(strings, onOpen, colors) }
        item { TunnelSectionItem(strings, onOpen, colors) }
        item { SettingsTerminalItem(strings, onOpen, colors)(this) }
        item { SpeedRowContent(strings, onOpen, colors, viewModel, first, second, third)(this) }
        item { SettingsMainItemsLambda(strings, viewModel, first, second, third, confirmed, fourth, colors)(this) }
        item { SettingsCloudSyncItem(viewModel, strings, colors, onOpen, autoSyncOpen) }
        item { with(SettingsExpandableItem(viewModel, strings)) { Content() } }
        item { with(ShuffleItemContent(strings, resetOpen, colors)) { invoke() } }
        item { with(SettingsLinksItem(strings, onOpen, colors)) { Content() } }
    }
    if (resetOpen.value) ResetSettingsDialog(viewModel, resetOpen)
}
