/*
 * Lists the proxy protocols with their link scheme and display label, and maps a scheme back to a
 * protocol.
 */
package llc.itdev.incy.domain.model

/** Protocols a share link can carry; [scheme] is the link prefix before "://". */
enum class ProxyProtocol(val scheme: String, val label: String) {
    VLESS("vless", "VLESS"),
    VMESS("vmess", "VMess"),
    TROJAN("trojan", "Trojan"),
    SHADOWSOCKS("ss", "Shadowsocks"),
    SOCKS("socks", "SOCKS"),
    HTTP("http", "HTTP"),
    HYSTERIA2("hysteria2", "Hysteria2"),
    WIREGUARD("wireguard", "WireGuard");

    /**
     * The label is what appears wherever the enum is turned into text.
     */
    override fun toString(): String = label

    /**
     * fromScheme lower-cases the scheme first, so "VLESS" finds VLESS. An unknown scheme gives
     * null.
     */
    companion object {
        fun all(): List<ProxyProtocol> = entries

        /** Looks a link scheme up ("hy2" and "wg" are the short forms of two of them). */
        fun fromScheme(scheme: String): ProxyProtocol? = when (val s = scheme.lowercase()) {
            "hy2" -> HYSTERIA2
            "wg" -> WIREGUARD
            else -> entries.firstOrNull { it.scheme == s }
        }
    }
}
