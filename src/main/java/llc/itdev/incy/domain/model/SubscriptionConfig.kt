/*
 * Holds the provider's settings for a subscription as nested immutable values. Each part is
 * nullable or defaulted, so a provider can leave it out. Nothing here checks the values; the code
 * that reads them decides what to show.
 */
package llc.itdev.incy.domain.model

/** What a subscription's provider sends about its service, theme and premium features. */
data class SubscriptionConfig(
    val services: Services = Services(),
    val providerTheme: ProviderTheme? = null,
    val premiumSettings: PremiumSettings? = null,
    val premium: Premium? = null,
    val logoUrl: String? = null,
) {
    /**
     * Only checks that a theme was sent, not its isEnabled flag.
     */
    val hasProviderTheme: Boolean get() = providerTheme != null

    /**
     * Service details from the provider. Every field is optional, and the network list defaults to
     * empty.
     */
    data class Services(
        val networkList: List<String> = emptyList(),
        val allowedNetwork: String? = null,
        val displayName: String? = null,
        val extra: String? = null,
        val pingMethod: String? = null,
        val theme: String? = null,
    )

    /** Colours as hex text, e.g. "#1E88E5". */
    data class ProviderTheme(
        val isEnabled: Boolean = false,
        val primaryColor: String? = null,
        val backgroundColor: String? = null,
        val cardColor: String? = null,
    )

    /**
     * Holds two banner sets, the plain one and the expiry one, each switched by its own flag; a
     * null flag means the provider did not say. enabled alone decides isPremiumSubscription.
     */
    data class PremiumSettings(
        val enabled: Boolean = false,
        val bannerEnabled: Boolean? = null,
        val bannerText: String? = null,
        val bannerTitle: String? = null,
        val bannerUrl: String? = null,
        val bannerButtonText: String? = null,
        val bannerIconUrl: String? = null,
        val expiryBannerEnabled: Boolean? = null,
        val expiryBannerText: String? = null,
        val expiryBannerTitle: String? = null,
        val expiryBannerUrl: String? = null,
        val expiryBannerButtonText: String? = null,
        val expiryBannerIconUrl: String? = null,
        val selectableText: String? = null,
    )

    /** Contact handles shown as buttons; the links only pick the icons. */
    data class Premium(
        val botHandle: String? = null,
        val botLink: String? = null,
        val channelHandle: String? = null,
        val channelLink: String? = null,
        val supportHandle: String? = null,
        val supportLink: String? = null,
    )
}
