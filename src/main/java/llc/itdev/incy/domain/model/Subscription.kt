/*
 * Holds a subscription with everything shown for it, the provider's traffic and expiry report, and
 * lookup by id, URL or name. UserInfo derives usage and days left from the stored numbers against
 * the current clock, so those values change over time without any write. A subscription counts as
 * premium only through its provider config.
 */
package llc.itdev.incy.domain.model

/**
 * A subscription: the list behind [base] and what its provider sends about it. [displayName]
 * is the name the user (or, failing that, the provider) chose; [name] is the stored one.
 */
data class Subscription(
    val id: String,
    val name: String,
    val base: String,
    val displayName: String? = null,
    val label: String? = null,
    val description: String? = null,
    val extra: String? = null,
    val allowedNetwork: String? = null,
    val updatedConfig: Long = 0,
    val updatedNetworkList: List<String> = emptyList(),
    val config: SubscriptionConfig? = null,
    val routingProfileId: String? = null,
    val sortOrder: Int = 0,
    val updatedAt: Long? = null,
    val serverCount: Int = 0,
    val isEncrypted: Boolean = false,
    val encryptedText: String = "",
    val encryptionKey: String = "",
    val channelUrl: String? = null,
    val supportUrl: String? = null,
    val websiteUrl: String? = null,
    val supportEmail: String? = null,
    val bannerText: String? = null,
    val bannerTitle: String? = null,
    val bannerUrl: String? = null,
    val bannerFallbackUrl: String? = null,
    val bannerButtonText: String? = null,
    val bannerIconUrl: String? = null,
    val userInfo: UserInfo? = null,
    val autoRenew: Boolean? = null,
    val notifyAt: Long? = null,
) {
    fun id(): String = id
    fun originalName(): String = name
    /**
     * A null or blank displayName falls back to name, so "  " shows the stored name.
     */
    fun displayName(): String = displayName?.takeIf { it.isNotBlank() } ?: name
    fun serverCount(): Int = serverCount
    fun channelUrl(): String? = channelUrl
    fun supportUrl(): String? = supportUrl

    /** The text shared for this subscription when it is not encrypted: its URL. */
    val plainText: String get() = base
}

/** Traffic and expiry the provider reports; bytes, [expireAt] in epoch seconds. */
data class UserInfo(
    val upload: Long = 0,
    val download: Long = 0,
    val total: Long? = null,
    val expireAt: Long? = null,
) {
    /**
     * Upload plus download, in bytes.
     */
    val used: Long get() = upload + download
    /**
     * A total of 0 is treated the same as no total at all.
     */
    val isUnlimited: Boolean get() = total == null || total == 0L
    /**
     * total is non-null here because isUnlimited already ruled out null. Used 5 of a total of 10
     * gives 0.5, and usage beyond the total is clamped to 1.
     */
    val usageFraction: Float
        get() = if (isUnlimited) 0f else (used.toDouble() / total!!).toFloat().coerceIn(0f, 1f)

    /** Whole days until expiry (0 once expired), or null without an expiry date. */
    val daysLeft: Int?
        get() = expireAt?.takeIf { it > 0 }?.let {
            ((it * 1000 - System.currentTimeMillis()) / DAY_MS).toInt().coerceAtLeast(0)
        }
    /**
     * expireAt is in seconds and the clock in milliseconds, hence the factor of 1000. An expiry of
     * 0 or below never counts as expired.
     */
    val isExpired: Boolean
        get() = expireAt != null && expireAt > 0 && expireAt * 1000 <= System.currentTimeMillis()
    /**
     * daysLeft uses integer division, so 2.9 days left gives 2, and three days or fewer counts as
     * soon. Without an expiry, daysLeft is replaced by Int.MAX_VALUE here, so it is never soon.
     */
    val isExpiringSoon: Boolean get() = !isExpired && (daysLeft ?: Int.MAX_VALUE) <= SOON_DAYS

    private companion object {
        const val DAY_MS = 86_400_000L
        const val SOON_DAYS = 3
    }
}

/** Whether a premium banner and badges belong to this subscription: only when its provider says so. */
fun Subscription.isPremiumSubscription(): Boolean = config?.premiumSettings?.enabled == true

/**
 * A blank key never matches. The id and URL must match exactly, while the names ignore case, and
 * displayName() falls back to name.
 */
object SubscriptionMatcher {
    /** True when [key] names this subscription: its id, its URL, or its name. */
    fun matches(subscription: Subscription, key: String): Boolean =
        key.isNotBlank() && (key == subscription.id || key == subscription.base ||
            key.equals(subscription.name, ignoreCase = true) ||
            key.equals(subscription.displayName(), ignoreCase = true))
}
