package llc.itdev.incy.viewmodel

import kotlinx.coroutines.flow.first
import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.domain.model.CoreConfig
import llc.itdev.incy.service.ConnectionService

class VpnViewModel(
    private val preferences: PreferencesManager,
    private val connectionService: ConnectionService,
    private val routingRepository: llc.itdev.incy.data.subscription.RoutingRepository) {

    /**
     * Builds a one-off CoreConfig snapshot by taking the current value of each preference with
     * first(). Later preference changes are not seen until this runs again.
     */
    private suspend fun buildState(): CoreConfig {
        // On Windows the log path is rebuilt from the shortened form of its folder,
        // unless shortening yields a blank path.
        var logPath = llc.itdev.incy.platform.AppPlatform.logFile.absolutePath
        if (llc.itdev.incy.platform.PlatformInfo.isWindows()) {
            // The log folder is created before its path is shortened. With no parent folder, an
            // empty string is passed instead.
            val logFolder = llc.itdev.incy.platform.AppPlatform.logFile.parentFile?.also { it.mkdirs() }
                val folder = toShortPath(logFolder?.absolutePath ?: "")
                if (folder.isNotBlank())
                    logPath = "$folder\\" + llc.itdev.incy.platform.AppPlatform.logFile.name
        }

        val domainStrategy = routingRepository.domainStrategy()

        val currentMode = llc.itdev.incy.domain.model.ConnectionMode.fromValue(preferences.connectionMode().first())
        // The outbound interface is only detected in TUN mode; every other mode passes null, so no
        // interface is bound.
        val outboundInterface = if (currentMode == llc.itdev.incy.domain.model.ConnectionMode.TUN) {
            llc.itdev.incy.platform.PlatformInfo.detectActiveNetworkInterface()
        } else null
        if (llc.itdev.incy.platform.PlatformInfo.isWindows() || llc.itdev.incy.platform.PlatformInfo.isMac()) {
            if (currentMode == llc.itdev.incy.domain.model.ConnectionMode.TUN)
                // A null interface in TUN mode is logged as a routing-loop risk, because core
                // traffic is then not bound to a physical interface.
                System.err.println("[VpnVM] outboundInterface=${outboundInterface ?: "NULL (routing loop risk!)"}")
            else
                System.err.println("[VpnVM] outboundInterface=null (skipped — ${currentMode} mode, no TUN loop)")
        }
        // Linux in TUN mode uses local DNS port 8888; otherwise 0
        val localDnsPort = if (llc.itdev.incy.platform.PlatformInfo.isLinux() && currentMode == llc.itdev.incy.domain.model.ConnectionMode.TUN) 8888 else 0
        // These three flags are read once, so the same values decide whether a ping is fetched and
        // also go into the config.
        val saturatedPing = preferences.measurePing().first()
        val saturatedSpeed = preferences.measureSpeed().first()
        val saturatedSpeedNow = preferences.measureSpeedNow().first()
        // The ping result is only fetched when one of these two settings is on
        val pingResult = if (saturatedPing || saturatedSpeedNow) {
            // Both ping fields stay null when neither flag is on, and also when fetchPingResult
            // returns null.
            connectionService.fetchPingResult()
        } else null
        // Preferences are read one after another as the arguments are evaluated, so each suspend
        // read finishes before the next begins.
        return CoreConfig(
            subscriptionFetchTimeout = preferences.subscriptionFetchTimeout().first(),
            subscriptionAutoUpdateInterval = preferences.subscriptionAutoUpdateInterval().first(),
                subscriptionDeleteHidden = preferences.subscriptionDeleteHidden().first(),
                subscriptionChangeUserAgent = preferences.subscriptionChangeUserAgent().first(),
                subscriptionExpirationDate = preferences.subscriptionExpirationDate().first(),
                    subscriptionTrafficUsed = preferences.subscriptionTrafficUsed().first(),
                    subscriptionTrafficTotal = preferences.subscriptionTrafficTotal().first(),
                subscriptionSupportUrl = preferences.subscriptionSupportUrl().first(),
                subscriptionWebPageUrl = preferences.subscriptionWebPageUrl().first(),
                subscriptionInfoColor = preferences.subscriptionInfoColor().first(),
                subscriptionUrlBackgroundColor = preferences.subscriptionUrlBackgroundColor().first(),
                subscriptionUrlTextColor = preferences.subscriptionUrlTextColor().first(),
                subscriptionProgressBarColor = preferences.subscriptionProgressBarColor().first(),
                subscriptionReceive = preferences.subscriptionReceive().first(),
                transportMtu = preferences.transportMtu().first(),
            transportScMaxEachPostBytes = preferences.transportScMaxEachPostBytes().first(),
            transportScMinPostsIntervalMs = preferences.transportScMinPostsIntervalMs().first(),
                transportScMaxBufferedPosts = preferences.transportScMaxBufferedPosts().first(),
                transportScStreamUpServerSecs = preferences.transportScStreamUpServerSecs().first(),
                transportMultiplexing = preferences.transportMultiplexing().first(),
                transportTcpKeepAliveInterval = preferences.transportTcpKeepAliveInterval().first(),
                logFilePath = logPath,
                domainStrategy = domainStrategy,
            bypassLan = preferences.bypassLan().first(),
                bypassIran = preferences.bypassIran().first(),
                bypassChina = preferences.bypassChina().first(),
                regionChoice = preferences.regionChoice().first(),
                bypassAds = preferences.bypassAds().first(),
                tunStack = preferences.tunStack().first(),
                sniffingEnabled = preferences.sniffingEnabled().first(),
                bypassLocal = preferences.bypassLocal().first(),
                outboundInterface = outboundInterface,
                localDnsPort = localDnsPort,
                enableLogging = preferences.enableLogging().first(),
                apiPort = preferences.apiPort().first(),
            loggingLevel = preferences.loggingLevel().first(),
            measurePing = saturatedPing,
            pingResultFirst = pingResult?.first,
            pingResultSecond = pingResult?.second,
            measureSpeed = saturatedSpeed,
            measureSpeedNow = saturatedSpeedNow,
            downloadSpeed = preferences.downloadSpeed().first(),

        )
    }

}
