/*
 * Holds one server of any supported protocol as an immutable value, whatever its source. Fields
 * that only some protocols use are nullable. The derived members give aliases for the id and name,
 * and a share link that falls back to one built by ConfigParser, empty when none can be built.
 * They also give the transport path and host, with blank values treated as absent.
 */
package llc.itdev.incy.domain.model

import llc.itdev.incy.service.ConfigParser

/**
 * One server of any [protocol]. A server imported as a whole core config keeps it in
 * [fullConfigJson]; one imported from a share link keeps the link in [rawUri].
 */
data class VLESSConfig(
    val id: String,
    val name: String,
    val address: String,
    val port: Int,
    val uuid: String = "",
    val protocol: ProxyProtocol = ProxyProtocol.VLESS,
    val network: String = "tcp",
    val security: String = "none",
    val subscriptionId: String? = null,
    val sni: String? = null,
    val fingerprint: String? = null,
    val flow: String? = null,
    val transportPath: String? = null,
    val transportHost: String? = null,
    val extraConfig: String? = null,
    val rawUri: String? = null,
    val fullConfigJson: String? = null,
    val pingMs: Int? = null,
    // What a share link carries beyond the above; [uuid] is the user name for socks/http.
    val password: String? = null,
    val method: String? = null,
    val encryption: String? = null,
    val publicKey: String? = null,
    val shortId: String? = null,
    val spiderX: String? = null,
    val serviceName: String? = null,
    val alpn: String? = null,
    val headerType: String? = null,
    val wgPrivateKey: String? = null,
    val wgPublicKey: String? = null,
    val wgAddress: String? = null,
) {
    fun id(): String = id
    fun subscriptionId(): String? = subscriptionId

    val remark: String get() = name
    /**
     * Null for a blank name, unlike remark, which returns the name as it is.
     */
    fun remarks(): String? = name.takeIf { it.isNotBlank() }

    val jsonConfig: String? get() = fullConfigJson
    /** The link the server came from, or one built from its fields. */
    val shareLink: String get() = rawUri ?: ConfigParser.buildLink(this).orEmpty()
    val latency: Int? get() = pingMs

    // Every list keys a server by its id; these names are the ones the screens use.
    val key: String get() = id
    val tag: String get() = id
    val favoriteKey: String get() = id
    val stableKey: String get() = id
    val serverKey: String get() = id

    /**
     * A blank path counts as none.
     */
    fun path(): String? = transportPath?.takeIf { it.isNotBlank() }
    /**
     * The network name goes with the path only when there is a path.
     */
    fun pathSubtitle(): String? = if (path() != null) network else null
    /**
     * A blank transport host falls back to the server address.
     */
    fun host(): String = transportHost?.takeIf { it.isNotBlank() } ?: address
}
