package llc.itdev.incy.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.data.subscription.ConfigRepository
import llc.itdev.incy.data.subscription.ConfigStore
import llc.itdev.incy.data.subscription.ConnectionRepository
import llc.itdev.incy.data.subscription.SubscriptionRepository
import llc.itdev.incy.domain.model.ConnectionMode
import llc.itdev.incy.domain.model.ConnectionState
import llc.itdev.incy.domain.model.ConnectionStats
import llc.itdev.incy.domain.model.CoreConfig
import llc.itdev.incy.domain.model.RoutingProfile
import llc.itdev.incy.domain.model.Subscription
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.service.AppLog
import llc.itdev.incy.service.ConfigParser
import llc.itdev.incy.service.XrayController

class VpnViewModel(
    private val xrayController: XrayController,
    private val connectionRepository: ConnectionRepository,
    private val configRepository: ConfigRepository,
    private val subscriptionRepository: SubscriptionRepository,
    private val routingRepository: ConfigStore,
    private val preferences: PreferencesManager,
    private val scope: CoroutineScope
) {

    companion object {
        private const val TAG = "VpnVM"
    }

    // ==================== Connection State ====================

    val connectionState: StateFlow<ConnectionState> = combine(
        xrayController.connectionState,
        connectionRepository.connectionState
    ) { controller, repository ->
        // Idle and Error from the controller take precedence
        when (controller) {
            is ConnectionState.Idle, is ConnectionState.Error -> controller
            is ConnectionState.Connecting -> {
                // Hold Connecting while the connecting timer is still running
                if (repository is ConnectionRepository.ConnectionUiState.ConnectNow &&
                    connectionRepository.isConnectingTimerActive) {
                    // Connecting is held only while the repository reports ConnectNow and its
                    // timer is still running. Once the timer stops, the repository's mapped state
                    // replaces it, so Connecting cannot outlive the timer.
                    ConnectionState.Connecting
                } else {
                    repository.toConnectionState()
                }
            }
            else -> {
                // For other controller states, the repository wins only when it is not Idle and no
                // connecting timer is running. Otherwise the controller's own state is shown.
                if (repository !is ConnectionRepository.ConnectionUiState.Idle &&
                    !connectionRepository.isConnectingTimerActive) {
                    repository.toConnectionState()
                } else {
                    controller
                }
            }
        }
    }.stateIn(scope, SharingStarted.WhileSubscribed(5000), ConnectionState.Idle)

    val activeProfile: StateFlow<ConnectionStats?> = connectionRepository.activeProfile
    val connectionDuration: StateFlow<Long> = xrayController.connectionDuration
    val statusMessage: StateFlow<String> = connectionRepository.statusMessage
    val selectedConfig: StateFlow<VLESSConfig?> = configRepository.selectedConfig
    val selectedSubscription = configRepository.selectedSubscription
    val subscriptions = subscriptionRepository.subscriptions

    private val _pendingIds = MutableStateFlow<Set<String>>(emptySet())
    val pendingIds: StateFlow<Set<String>> = _pendingIds.asStateFlow()
    private val _isLoading = MutableStateFlow(false)

    // ==================== Connect/Disconnect ====================

    private suspend fun prepareConfig(
        config: VLESSConfig
    ): Triple<String, ConnectionMode, CoreConfig> {
        // Build the core settings for this connection
        val state = buildState()

        // Ensure default GeoIP/GeoSite files are present
        try {
            // A failure here is only logged and the connection is still prepared.
            routingRepository.ensureDefaultGeoFiles()
        } catch (e: Exception) {
            AppLog.warn(TAG, "ensureDefaultGeoFiles failed: ${e.message}")
        }

        // Find the subscription the config belongs to
        val subId = config.subscriptionId
        // A config without a subscriptionId gets no subscription, so it has no subscription
        // routing profile and no premium DNS settings.
        val sub = if (subId != null) {
            subscriptionRepository.subscriptions.first().find { it.id == subId }
        } else null

        // Load the subscription's routing profile and, if routing profiles are enabled, the global one
        val routingProfilesEnabled = preferences.routingProfilesEnabled.first()
        val matchedProfile = sub?.routingProfileId
        val subRoutingProfile: RoutingProfile? = if (matchedProfile != null) routingRepository.getProfile(matchedProfile) else null
        // The global profile is read only when routing profiles are enabled. With the setting off,
        // non-full configs run with a null profile.
        val globalProfile: RoutingProfile? = if (routingProfilesEnabled) routingRepository.selectedProfile.first() else null

        // Full configs use the subscription's routing profile, other configs the global one
        val effectiveRoutingProfile = if (config.fullConfigJson != null) subRoutingProfile else globalProfile

        // Apply geo assets for the effective routing profile
        applyGeoAssets(config, effectiveRoutingProfile, sub)

        // Load tunnel mode from preferences
        val tunnelMode = preferences.tunnelMode.first()
        var connectionMode = ConnectionMode.fromValue(tunnelMode)

        val effectiveTunnelMode = connectionMode

        // In system proxy mode the outbound interface is kept only when interface binding is fully set up
        val outboundInterfaceName = state.outboundInterfaceName
        // All three must hold: binding enabled, at least one address, and a non-null interface
        // name. An empty address list alone drops the interface.
        val hasRealInterface = state.interfaceBindingEnabled && state.interfaceAddresses.isNotEmpty() && outboundInterfaceName != null
        var stateBase = if (effectiveTunnelMode == ConnectionMode.SYSTEM_PROXY) {
            // SOCKS5 auth and interface bypass are turned off in system proxy mode
            AppLog.info(TAG, "SYSTEM_PROXY mode: disabling SOCKS5 auth, keepInterface=$hasRealInterface (${outboundInterfaceName})")
            // Proxy mode always clears SOCKS credentials and the VPN-interface bypass, whatever
            // the stored settings say.
            state.copy(
                socksAuth = false,
                socksUsername = null,
                socksPassword = null,
                bypassVpnInterface = false,
                outboundInterfaceName = if (hasRealInterface) outboundInterfaceName else null
            )
        } else if (effectiveTunnelMode != ConnectionMode.TUN) {
            // Any non-TUN mode disables interface bypass
            state.copy(
                bypassVpnInterface = false,
                outboundInterfaceName = null
            )
        } else {
            // TUN mode passes the built state through unchanged.
            state
        }

        // Only the buildConfig path below uses these settings. Full configs are patched without
        // them.
        val dnsSettings = sub?.config?.premiumSettings

        // Full configs are patched only when the subscription's routing profile has rules
        val hasProfileRules = config.fullConfigJson != null && subRoutingProfile != null &&
            (subRoutingProfile.directRules.isNotBlank() || subRoutingProfile.proxyRules.isNotBlank())

        // Raw-config mode: use the full config JSON directly with minimal patching,
        // otherwise build config from VLESSConfig fields
        val configJson = config.fullConfigJson?.let {
            // Every patch value comes from stateBase, after the mode-specific overrides. The full
            // state object is passed only when bypassLan is set.
            ConfigParser.patchFullConfig(
                it,
                socksPort = stateBase.socksPort,
                socksListenAddress = stateBase.socksListenAddress,
                routingProfile = effectiveRoutingProfile,
                enableMux = stateBase.enableMux,
                outboundInterfaceName = stateBase.outboundInterfaceName,
                httpInboundPort = stateBase.httpInboundPort,
                localDnsPort = stateBase.localDnsPort,
                dnsMode = stateBase.dnsMode,
                dnsServers = stateBase.dnsServers,
                fakeDnsEnabled = stateBase.fakeDnsEnabled,
                routeOnlyDnsEnabled = stateBase.routeOnlyDnsEnabled,
                applyProfileRules = hasProfileRules,
                bypassLan = stateBase.bypassLan,
                state = if (stateBase.bypassLan) stateBase else null,
                interfaceBindingEnabled = stateBase.interfaceBindingEnabled,
                interfaceBindingMode = stateBase.interfaceBindingMode,
                interfaceAddresses = stateBase.interfaceAddresses
            )
        } ?: ConfigParser.buildConfig(config, effectiveRoutingProfile,
            stateBase, dnsSettings)

        // Diagnostic: log the effective routing decisions
        System.err.println("[VpnVM] === Routing diagnostics ===")
        System.err.println("[VpnVM] routingProfilesEnabled=$routingProfilesEnabled")
        System.err.println("[VpnVM] routingProfile=${effectiveRoutingProfile?.name ?: "null"}")
        System.err.println("[VpnVM] globalProxy=${effectiveRoutingProfile?.globalProxy ?: "N/A (no profile)"}")
        System.err.println("[VpnVM] effectiveTunnelMode=${effectiveTunnelMode}")
        System.err.println("[VpnVM] outboundInterface=${stateBase.outboundInterfaceName ?: "null"}")
        System.err.println("[VpnVM] isFullConfig=${config.fullConfigJson != null}")
        // Log routing rules for diagnostics
        try {
            // This block only logs. A parse error is swallowed, and configJson is returned
            // unchanged either way.
            val jsonObj = org.json.JSONObject(configJson)
            val routing = jsonObj.optJSONObject("routing")
            val rules = routing?.optJSONArray("rules")
            System.err.println("[VpnVM] routing rules count: ${rules?.length() ?: 0}")
            if (rules != null) {
                // For example, a rule with outboundTag "direct" and one ip entry prints as
                // "rule[0]: →direct ip=[...]". A missing tag prints "?".
                for (i in 0 until rules.length()) {
                    val rule = rules.getJSONObject(i)
                    val tag = rule.optString("outboundTag", "?")
                    val dom = rule.optJSONArray("domain")?.let { arr -> (0 until arr.length()).map { arr.getString(it) } }
                    val ip = rule.optJSONArray("ip")?.let { arr -> (0 until arr.length()).map { arr.getString(it) } }
                    val net = rule.optString("network", "")
                    val port = rule.optString("port", "")
                    val inbound = rule.optJSONArray("inboundTag")?.let { arr -> (0 until arr.length()).map { arr.getString(it) } }
                    val criteria = buildList {
                        if (inbound != null) add("inboundTag=$inbound")
                        if (dom != null) add("domain=$dom")
                        if (ip != null) add("ip=$ip")
                        if (net.isNotEmpty()) add("network=$net")
                        if (port.isNotEmpty()) add("port=$port")
                    }
                    System.err.println("[VpnVM]   rule[$i]: →$tag ${criteria.joinToString(", ")}")
                }
            }
        } catch (e: Exception) {}
        System.err.println("[VpnVM] === End routing diagnostics ===")

        // The returned CoreConfig is the mode-adjusted stateBase, not the state first built by
        // buildState.
        return Triple(configJson, connectionMode, stateBase)
    }

}
