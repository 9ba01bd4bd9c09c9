package llc.itdev.incy.ui.settings

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import llc.itdev.incy.data.local.IncyDatabase
import llc.itdev.incy.data.subscription.ConfigRepository
import llc.itdev.incy.data.subscription.RoutingRepository
import llc.itdev.incy.data.subscription.SubscriptionRepository
import llc.itdev.incy.data.subscription.exec
import llc.itdev.incy.domain.model.RoutingProfile
import llc.itdev.incy.domain.model.RoutingType
import llc.itdev.incy.platform.AppPlatform
import llc.itdev.incy.service.LogFilter
import llc.itdev.incy.service.LogFilter.LogLevel
import llc.itdev.incy.viewmodel.SettingsViewModel
import org.koin.core.context.GlobalContext

private inline fun <reified T : Any> repo(): T? = GlobalContext.getOrNull()?.getOrNull<T>()

/**
 * Puts the settings of [page] back to their defaults. DELETE_SERVERS deletes every subscription and
 * server, TRAFFIC_STATS the recorded sessions (the `usage` table), ROUTING_PROFILES leaves only the
 * default routing profile.
 */
fun resetSettingsSection(viewModel: SettingsViewModel, page: SettingsSection) {
    val p = viewModel.preferences
    val settings = when (page) {
        SettingsSection.THEME -> listOf(p.themeMode, p.template, p.sliderLevel)
        SettingsSection.PROVIDER_THEMES -> return p.reset("currentTheme", "currentProvider")
        SettingsSection.USER_SETTINGS -> listOf(
            p.hapticFeedback, p.language, p.appIcon, p.pingDisplayMode, p.pingEnabled, p.pingCount,
            p.statisticsEnabled, p.autoUpdateEnabled, p.batteryOptimization, p.verboseLogging, p.logInterval,
            p.firstToggle, p.secondToggle, p.thirdToggle, p.fourthToggle, p.confirmed, p.filterEnabled,
            p.checkInterval, p.chunkSize, p.limit, p.cloudSyncEnabled, p.autoSyncEnabled, p.wifiOnlySync, p.syncInterval,
        )
        SettingsSection.NETWORK -> listOf(
            p.tunnelModeSetting, p.pingMethodSetting, p.pingTimeoutSetting, p.proxyEnabled, p.dnsEnabled,
            p.tunOptionEnabled, p.autoStart, p.ipv6Enabled, p.notificationsEnabled, p.hostInput, p.socksAuth,
            p.socksUsername, p.socksPassword, p.udpBlock, p.httpProxyAuth, p.primaryDns, p.secondaryDns, p.vpnDns,
            p.ipVersion, p.splitTunnelEnabled, p.fragmentationEnabled, p.fragmentPackets, p.fragmentLength,
            p.fragmentInterval, p.noisesEnabled, p.noiseType, p.noisePacket, p.noiseDelay, p.multiplexingSetting,
            p.muxConcurrency, p.xudpConcurrency, p.xudpProxyUdp443, p.bufferEnabled,
        )
        SettingsSection.ROUTING_PROFILES, SettingsSection.ROUTING -> {
            repo<RoutingRepository>()?.run {
                profiles.value.filter { it.id != RoutingRepository.DEFAULT_ID }.forEach { deleteProfile(it.id) }
                saveProfile(RoutingProfile(id = RoutingRepository.DEFAULT_ID, name = "Default", type = RoutingType.GLOBAL, isDefault = true))
                selectProfile(RoutingRepository.DEFAULT_ID)
            }
            return p.reset("routingProfilesEnabled", "routingMode")
        }
        SettingsSection.TUNNEL_LOGS -> {
            LogFilter.LogService.clear()
            File(AppPlatform.cacheDir, "logs").listFiles { f -> f.name.endsWith(".log") }?.forEach { it.writeText("") }
            listOf(p.loggingLevelSetting, p.enableLoggingSetting, p.verboseLogging)
        }
        SettingsSection.PER_APP_PROXY -> listOf(p.proxyMode, p.proxyApps)
        SettingsSection.LANGUAGE -> listOf(p.language)
        SettingsSection.APP_ICON -> listOf(p.appIcon)
        SettingsSection.FULL_RESET -> { p.clear(); emptyList() }
        SettingsSection.TRAFFIC_STATS -> { repo<IncyDatabase>()?.exec("DELETE FROM usage"); emptyList() }
        SettingsSection.DELETE_SERVERS -> {
            val subs = repo<SubscriptionRepository>()
            val configs = repo<ConfigRepository>()
            CoroutineScope(Dispatchers.IO).launch {
                subs?.run { deleteSubscriptions(subscriptions.value.map { it.id }) }
                configs?.run { deleteConfigs(allConfigs().first().map { it.id }) }
            }
            emptyList()
        }
    }
    settings.forEach { it.reset() }
    LogFilter.setLevel(LogLevel.fromString(viewModel.logFlow().value))
}
