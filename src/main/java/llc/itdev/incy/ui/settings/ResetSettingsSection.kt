package llc.itdev.incy.ui.settings

import java.io.File
import llc.itdev.incy.platform.AppPlatform
import llc.itdev.incy.service.LogFilter
import llc.itdev.incy.service.LogFilter.LogLevel
import llc.itdev.incy.viewmodel.SettingsViewModel

/**
 * Puts the settings of [page] back to their defaults. Servers, routing profiles and traffic
 * statistics live in their repositories: DELETE_SERVERS and TRAFFIC_STATS change nothing here,
 * ROUTING_PROFILES only resets the routing switches.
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
        SettingsSection.ROUTING_PROFILES, SettingsSection.ROUTING -> return p.reset("routingProfilesEnabled", "routingMode")
        SettingsSection.TUNNEL_LOGS -> {
            LogFilter.LogService.clear()
            File(AppPlatform.cacheDir, "logs").listFiles { f -> f.name.endsWith(".log") }?.forEach { it.writeText("") }
            listOf(p.loggingLevelSetting, p.enableLoggingSetting, p.verboseLogging)
        }
        SettingsSection.PER_APP_PROXY -> listOf(p.proxyMode, p.proxyApps)
        SettingsSection.LANGUAGE -> listOf(p.language)
        SettingsSection.APP_ICON -> listOf(p.appIcon)
        SettingsSection.FULL_RESET -> { p.clear(); emptyList() }
        SettingsSection.TRAFFIC_STATS, SettingsSection.DELETE_SERVERS -> emptyList()
    }
    settings.forEach { it.reset() }
    LogFilter.setLevel(LogLevel.fromString(viewModel.logFlow().value))
}
