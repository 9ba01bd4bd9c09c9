package llc.itdev.incy.viewmodel

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import llc.itdev.incy.data.subscription.ConfigRepository
import llc.itdev.incy.data.subscription.RoutingRepository
import llc.itdev.incy.data.subscription.SubscriptionRepository
import llc.itdev.incy.domain.model.ConnectionState
import llc.itdev.incy.domain.model.RoutingProfile
import llc.itdev.incy.domain.model.Subscription
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.platform.AppPlatform
import llc.itdev.incy.service.ConnectionMonitor
import llc.itdev.incy.service.VpnController
import llc.itdev.incy.service.AppLog

class VpnViewModel {

    // === Dependencies ===

    private val configRepository: ConfigRepository

    private val subscriptionRepository: SubscriptionRepository

    private val routingRepository: RoutingRepository

    private val connectionMonitor: ConnectionMonitor

    private val scope: CoroutineScope

    // === State Flows ===

    val connectionState: StateFlow<ConnectionState> = VpnController.state

    val selectedConfig: StateFlow<VLESSConfig?> = VpnController.selectedConfig

    val activeSubscription: StateFlow<Subscription?>

    val subscriptions: StateFlow<List<Subscription>>

    private val _isRefreshing: MutableStateFlow<Boolean>

    val isRefreshing: StateFlow<Boolean>

    private val _pendingIds: MutableStateFlow<Set<String>>

    val isConnected: StateFlow<Boolean>

    val uiState: StateFlow<VpnUiState>

    fun connect(config: VLESSConfig) {
        // Returns silently while the controller is busy, so a repeated call never starts a second
        // tunnel.
        if (VpnController.isBusy()) return

        AppLog.i("VpnVM", "connect() called: ${config.name} (${config.address})")
        // Sets the connecting state on the calling thread, before any config work is dispatched to
        // IO.
        VpnController.markConnecting()

        scope.launch {
            try {
                val (configJson, tunnelMode, settings) = withContext(Dispatchers.IO) { buildConfig(config) }

                AppLog.i("VpnVM", "Config built, tunnelMode=$tunnelMode, starting VpnServiceManager...")

                // Writes the built JSON to the cache directory; any write failure is swallowed so
                // it never aborts the connection.
                try {
                    val debugFile = File(AppPlatform.cacheDir, "xray-config.json")
                    debugFile.writeText(configJson)
                } catch (_: Exception) {}

                VpnController.start(
                    config,
                    configJson,
                    tunnelMode,
                    settings.perAppEnabled,
                    settings.perAppMode,
                    settings.perAppExcludedPackages,
                    settings.perAppIncludedPackages,
                    settings.tunStack,
                    settings.localNetworkAccess,
                    settings.dnsTunnelEnabled,
                    extractIpAddresses(settings.serverAddress, settings.remoteAddress),
                    settings.dnsServers,
                    settings.domainSniffing
                )

                // Runs only after start returns normally; if start or the build throws, the
                // selection and connection are not recorded.
                configRepository.markLastUsed(config.id)
                preferences.setSelectedConfigId(config.id)
                configRepository.recordConnection(config.id)
            } catch (e: Exception) {
                AppLog.e("VpnVM", "connect() failed: ${e.message}")
                VpnController.setError("Connection failed: ${e.message}")
            }
        }
    }

    // Starts the tunnel without logging, error reporting or saving the selection.
    fun connectQuietly(config: VLESSConfig) {
        if (VpnController.isBusy()) return

        scope.launch {
            // Has no try block, so a build or start failure propagates out of the coroutine rather
            // than reaching setError.
            val (configJson, tunnelMode, settings) = withContext(Dispatchers.IO) { buildConfig(config) }

            VpnController.start(
                config,
                configJson,
                tunnelMode,
                settings.perAppEnabled,
                settings.perAppMode,
                settings.perAppExcludedPackages,
                settings.perAppIncludedPackages,
                settings.tunStack,
                settings.localNetworkAccess,
                settings.dnsTunnelEnabled,
                extractIpAddresses(settings.serverAddress, settings.remoteAddress),
                settings.dnsServers
            )
        }
    }

    // Downloads missing profile geo files, then points the core at the geo directory to use.
    private suspend fun applyGeoAssets(config: VLESSConfig, profile: RoutingProfile?, subscription: Subscription?) {
        // True if either geo file is present; a null profile counts as having none.
        val hasGeoFiles = profile?.let {
            val geoDir = routingRepository.getGeoDir(it)
            File(geoDir, "geoip.dat").exists() || File(geoDir, "geosite.dat").exists()
        } ?: false
        val hasManualGeoUrls = profile?.let { it.geoIpUrl.isNotBlank() || it.geoSiteUrl.isNotBlank() } ?: false

        // Downloads only when the profile has a manual URL and neither file exists yet; a failed
        // download is logged and the connection proceeds.
        if (profile != null && hasManualGeoUrls && !hasGeoFiles) {
            try {
                AppLog.i("VpnVM", "Downloading custom geo for profile: ${profile.name}")
                routingRepository.downloadGeoFiles(profile)
            } catch (e: Exception) {
                AppLog.w("VpnVM", "Profile geo download failed: ${e.message}")
            }
        }

        val subProfile = subscription?.routingProfileId?.let { routingRepository.getProfile(it) }
        // Subscription configs use the subscription's profile only when it has a geo URL; other
        // configs use the given profile as is.
        val geoProfile = if (config.subscriptionId != null) {
            subProfile
                ?.takeIf { it.geoIpUrl.isNotBlank() || it.geoSiteUrl.isNotBlank() }
        } else {
            profile
        }
        val hasProfileGeoUrls = geoProfile?.let {
            it.geoIpUrl.isNotBlank() || it.geoSiteUrl.isNotBlank()
        } ?: false
        // A subscription config whose profile has no geo URL clears the active geo path to null.
        val shouldApplyGeo = geoProfile != null && (config.subscriptionId == null || hasProfileGeoUrls)
        if (shouldApplyGeo) {
            val geoDir = routingRepository.getGeoDir(geoProfile!!)
            // Uses the fallback directory when the profile directory holds neither geoip.dat nor
            // geosite.dat.
            val activeGeoDir = if (geoDir.exists() && (File(geoDir, "geoip.dat").exists() || File(geoDir, "geosite.dat").exists())) {
                geoDir
            } else {
                routingRepository.getFallbackGeoDir(geoProfile)
            }
            AppPlatform.setActiveProfileGeoPath(activeGeoDir.absolutePath)
        } else {
            AppPlatform.setActiveProfileGeoPath(null)
        }
        // Failures while refreshing the monitor are ignored so they cannot break the connect flow.
        try { connectionMonitor.refresh() } catch (_: Exception) {}
    }

}
