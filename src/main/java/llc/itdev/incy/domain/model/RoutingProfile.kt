/*
 * Describes one routing profile as an immutable value with defaults for every field, plus the
 * enums for its type, DNS kinds and domain strategy. The derived members read the stored lists and
 * flags without changing them. A new instance gets a fresh random id unless one is passed. The
 * default update interval of 86 400 seconds is one day.
 */
package llc.itdev.incy.domain.model

import java.util.UUID

/**
 * GLOBAL is the only type that sets globalProxy.
 */
enum class RoutingType { GLOBAL, BYPASS_LAN, BYPASS_REGION, CUSTOM }

/**
 * DOH is DNS over HTTPS, the default kind for the remote resolver.
 */
enum class DNSType { UDP, TCP, DOH }

enum class DomainStrategy { AS_IS, IP_IF_NON_MATCH, IP_ON_DEMAND }

/**
 * A routing profile: DNS servers, direct/proxy/block rules and geo data sources.
 * [updateInterval] is in seconds, [updatedAt] in epoch milliseconds (0 = never).
 */
data class RoutingProfile(
    val id: String = UUID.randomUUID().toString(),
    val name: String = "",
    val description: String = "",
    val type: RoutingType = RoutingType.CUSTOM,
    val isDefault: Boolean = false,
    val isSyncing: Boolean = false,
    val isEnabled: Boolean = true,
    val bypassLan: Boolean = true,
    val remoteDnsType: DNSType = DNSType.DOH,
    val remoteDns: String = "https://cloudflare-dns.com/dns-query",
    val remoteDnsFallback: String = "1.1.1.1",
    val directDnsType: DNSType = DNSType.UDP,
    val directDns: String = "8.8.8.8",
    val directDnsFallback: String = "",
    val fakeDns: Boolean = false,
    val directDomains: List<String> = emptyList(),
    val directIps: List<String> = emptyList(),
    val proxyDomains: List<String> = emptyList(),
    val proxyIps: List<String> = emptyList(),
    val blockDomains: List<String> = emptyList(),
    val blockIps: List<String> = emptyList(),
    val domainStrategy: DomainStrategy = DomainStrategy.AS_IS,
    val routeOrder: List<String> = listOf("block", "direct", "proxy"),
    val geoIpUrl: String = "",
    val geoSiteUrl: String = "",
    val sourceUrl: String? = null,
    val updateInterval: Long = 86_400L,
    val updatedAt: Long = 0L,
) {
    /** Direct and proxy rules as text, one domain or IP a line. */
    val directRules: String get() = (directDomains + directIps).joinToString("\n")
    /**
     * Same layout as directRules: domains first, then IPs.
     */
    val proxyRules: String get() = (proxyDomains + proxyIps).joinToString("\n")
    /**
     * True only for the GLOBAL type; bypassLan and the rule lists do not change it.
     */
    val globalProxy: Boolean get() = type == RoutingType.GLOBAL

    /**
     * Same value as isEnabled.
     */
    fun isActive(): Boolean = isEnabled
    /**
     * An updatedAt of 0 or below reads as never updated and gives null.
     */
    fun lastUpdated(): Long? = updatedAt.takeIf { it > 0 }
}
