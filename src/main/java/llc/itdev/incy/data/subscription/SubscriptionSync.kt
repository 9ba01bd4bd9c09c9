package llc.itdev.incy.data.subscription

import java.security.MessageDigest

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

import llc.itdev.incy.data.api.SubscriptionApi
import llc.itdev.incy.data.local.PreferencesManager
import llc.itdev.incy.domain.model.Subscription
import llc.itdev.incy.domain.model.SubscriptionConfig
import llc.itdev.incy.service.PremiumManager

/**
 * Syncs subscription metadata from the server when a subscription is added or edited,
 * and reports app opens to [PremiumManager].
 */
class SubscriptionSync(
    private val premiumManager: PremiumManager,
    private val subscriptionStore: SubscriptionRepository,
    private val subscriptionApi: SubscriptionApi,
    private val preferencesManager: PreferencesManager,
    private val scope: CoroutineScope
) {

    /**
     * Computed once per instance on first use. fetchConfig receives this hash rather than the raw
     * device id.
     */
    private val deviceHash: String by lazy { hashDeviceId() }

    /**
     * Fetches the server config for [subscription] and stores the merged metadata. Applies the
     * ping method from the config, and the theme and provider only when [enableProvider] is set.
     * Afterwards the device is always registered with [PremiumManager].
     */
    fun registerDevice(subscription: Subscription, enableProvider: Boolean = false) {
        scope.launch(Dispatchers.IO) {
            // A null URL ends the job here, so neither the config update nor
            // premiumManager.registerDevice runs.
            val serverApiUrl = subscriptionApi.resolveApiUrl(subscription.base)
                ?: return@launch
            val result = subscriptionApi.fetchConfig(serverApiUrl, deviceHash)
            if (result.isSuccess) {
                val config = result.getOrThrow()
                // Subscription: display name, extra, allowed network, network list
                val services = config.services
                // Entries are trimmed and blanks dropped, so [" a ", "", "  "] becomes ["a"].
                val rawNetworkList = services.networkList.map { it.trim() }.filter { it.isNotEmpty() }
                // Unlike the display name and extra, a non-null server value replaces the stored
                // allowed network. Only a null keeps the stored one.
                val resolvedAllowed = services.allowedNetwork ?: subscription.allowedNetwork
                // Values the user already set win over the server's
                val displayNameToUse = subscription.displayName
                    ?: services.displayName?.takeIf { it.isNotBlank() }
                val extraToUse = subscription.extra
                    ?: services.extra?.takeIf { it.isNotBlank() }
                val updatedSub = subscription.copy(
                    updatedConfig = System.currentTimeMillis(),
                    displayName = displayNameToUse,
                    extra = extraToUse,
                    allowedNetwork = resolvedAllowed,
                    updatedNetworkList = rawNetworkList,
                    config = config
                )
                subscriptionStore.save(updatedSub)
                // The subscription is saved first. The provider key only uses its id.
                if (enableProvider) saveProviderIfEnabled(updatedSub, config)
                // Ping method: only known values are applied
                services.pingMethod?.let { method ->
                    when (method) {
                        in listOf("incy", "tcp", "proxy_head", "proxy_get", "icmp") -> {
                            // These preference writes run in their own coroutines and are not
                            // awaited, so they may finish after the device registration below.
                            scope.launch {
                                val wasLocked = preferencesManager.pingMethodLocked().first()
                                // A locked choice is only overwritten when enableProvider is set
                                if (enableProvider || !wasLocked) {
                                    preferencesManager.setPingMethod(method)
                                }
                            }
                        }
                    }
                }
                // Theme
                val currentTheme = services.theme
                if (!currentTheme.isNullOrBlank() && enableProvider) {
                    scope.launch { preferencesManager.setCurrentTheme(currentTheme) }
                }
            }
            // Runs whether or not the config fetch succeeded
            premiumManager.registerDevice(serverApiUrl).onFailure { e ->
                System.err.println("[PremiumIntegration] register-device failed: ${e.message}")
            }
        }
    }

    /** Reports the app open, refreshes premium status and, when premium, refreshes stored subscriptions. */
    fun onAppOpen() {
        scope.launch(Dispatchers.IO) {
            premiumManager.sendEvent("app_open")
            premiumManager.refreshStatus()
            // premiumState is read only after refreshStatus returns. Non-premium users stop here.
            if (!premiumManager.premiumState().value) return@launch
            premiumManager.onPremiumConfirmed()
            subscriptionStore.refresh()
        }
    }

    /** Called when user edits a subscription. Refetches the server config and updates stored metadata. */
    fun saveSubscription(subscription: Subscription) {
        scope.launch(Dispatchers.IO) {
            val serverApiUrl = subscriptionApi.resolveApiUrl(subscription.base) ?: return@launch
            val result = subscriptionApi.fetchConfig(serverApiUrl, deviceHash)
            // On failure nothing is stored and no error is reported. Unlike registerDevice, this
            // method never registers the device.
            if (result.isSuccess) {
                val config = result.getOrThrow()
                val services = config.services
                val rawNetworkList = services.networkList.map { it.trim() }.filter { it.isNotEmpty() }
                val resolvedAllowed = services.allowedNetwork ?: subscription.allowedNetwork
                val displayNameToUse = subscription.displayName
                    ?: services.displayName?.takeIf { it.isNotBlank() }
                val extraToUse = subscription.extra
                    ?: services.extra?.takeIf { it.isNotBlank() }
                val updatedSub = subscription.copy(
                    updatedConfig = System.currentTimeMillis(),
                    displayName = displayNameToUse,
                    extra = extraToUse,
                    allowedNetwork = resolvedAllowed,
                    updatedNetworkList = rawNetworkList,
                    config = config
                )
                subscriptionStore.save(updatedSub)
            }
        }
    }

    /** SHA-256 of the device id as lowercase hex. */
    private fun hashDeviceId(): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val bytes = digest.digest(premiumManager.deviceId().toByteArray(Charsets.UTF_8))
        // Each byte becomes two hex digits, so -1 gives "ff". The 32 digest bytes give 64
        // characters.
        return bytes.joinToString("") { "%02x".format(it) }
    }

    private fun saveProviderIfEnabled(subscription: Subscription, config: SubscriptionConfig) {
        // A provider is set only if hasProviderTheme is true, providerTheme is non-null and it is
        // enabled.
        if (!config.hasProviderTheme) return
        val theme = config.providerTheme ?: return
        if (theme.isEnabled) {
            scope.launch {
                // The key is "provider:" followed by the subscription id.
                preferencesManager.setCurrentProvider("provider:${subscription.id}")
            }
        }
    }

}
