/*
 * Converts between proxy server descriptions and the core's JSON config. Incoming text goes
 * through parseSubscription or parseLink into VLESSConfig objects, and buildLink turns one back
 * into a share link. buildConfig assembles a whole core config from a server's fields and the
 * CoreConfig settings. patch, used for servers that are whole configs and by patchFullConfig,
 * rewrites an existing config instead. Both paths share the same helpers for inbounds, rules, DNS,
 * binding and the stats API, and rely on fixed tags that rules name as their targets. The object
 * holds no state between calls.
 */
package llc.itdev.incy.service

import java.io.File
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Base64
import java.util.UUID
import llc.itdev.incy.domain.model.CoreConfig
import llc.itdev.incy.domain.model.DNSType
import llc.itdev.incy.domain.model.DomainStrategy
import llc.itdev.incy.domain.model.ProxyProtocol
import llc.itdev.incy.domain.model.RoutingProfile
import llc.itdev.incy.domain.model.RoutingType
import llc.itdev.incy.domain.model.SubscriptionConfig.PremiumSettings
import llc.itdev.incy.domain.model.VLESSConfig
import org.json.JSONArray
import org.json.JSONObject

/**
 * Share links and subscriptions to [VLESSConfig]s and back, and the Xray core's JSON config:
 * built from a server's fields, or a full config patched with the local settings.
 */
object ConfigParser {
    /**
     * Routing rules refer to inbounds and outbounds by these tag strings, so the outbounds and
     * rules built here must use the same names.
     */
    private const val PROXY = "proxy"
    private const val DIRECT = "direct"
    private const val BLOCK = "block"
    private const val DNS_IN = "dns-in"
    private const val DNS_OUT = "dns-out"
    private const val API = "api"
    private const val FRAGMENT = "fragment"
    /**
     * Outbound protocols counted as servers when choosing a whole config's first proxy or the
     * leaves to split.
     */
    private val PROXY_PROTOCOLS =
        setOf("vless", "vmess", "trojan", "shadowsocks", "socks", "http", "hysteria", "hysteria2", "wireguard")

    // ---------- links and subscriptions ----------

    /** A subscription body: links (plain or base64), or one JSON core config or an array of them. */
    fun parseSubscription(body: String, subscriptionId: String?): List<VLESSConfig> {
        // Removing a leading byte-order mark keeps it from hiding the "{" or "[" that selects the
        // JSON paths.
        val raw = body.trim().removePrefix("\uFEFF")
        // Only text that looks neither like JSON nor like links is tried as base64. If decoding
        // fails, the raw text is kept, and the line filter below then finds no links in it.
        val text = if (raw.startsWith("{") || raw.startsWith("[") || "://" in raw) raw else b64(raw)?.trim() ?: raw
        // A single object is one server at index 0. Broken JSON makes JSONObject throw, and that
        // propagates to the caller.
        if (text.startsWith("{")) return listOfNotNull(fromCoreJson(JSONObject(text), subscriptionId, 0))
        if (text.startsWith("[")) {
            val arr = JSONArray(text)
            // Array entries that are not objects are skipped, and the index numbers configs that
            // have no name.
            return (0 until arr.length()).mapNotNull { i -> arr.optJSONObject(i)?.let { fromCoreJson(it, subscriptionId, i) } }
        }
        // Lines without "://" are dropped, and links that fail to parse are silently left out.
        return text.lines().map { it.trim() }.filter { "://" in it }.mapNotNull { parseLink(it, subscriptionId) }
    }

    /** One share link of any [ProxyProtocol]; null when the scheme is unknown or the link is broken. */
    fun parseLink(link: String, subscriptionId: String? = null): VLESSConfig? = try {
        val uri = link.trim()
        // A link without "://" gives an empty scheme here.
        when (val proto = ProxyProtocol.fromScheme(uri.substringBefore("://", ""))) {
            null -> null
            ProxyProtocol.VMESS -> parseVmess(uri, subscriptionId)
            ProxyProtocol.SHADOWSOCKS -> parseShadowsocks(uri, subscriptionId)
            else -> parseUrlLink(uri, proto, subscriptionId)
        }
    } catch (_: Exception) {
        // Any exception while parsing becomes null, so one bad link never stops a whole
        // subscription.
        null
    }

    /**
     * The pieces split cuts a link into: a decoded user part, the host without brackets, the port,
     * decoded query pairs, and a decoded name.
     */
    private class Parts(val user: String, val host: String, val port: Int, val q: Map<String, String>, val name: String)

    /** scheme://user@host:port/?query#name; the port is required. */
    private fun split(link: String): Parts? {
        val rest = link.substringAfter("://")
        val noFrag = rest.substringBefore('#')
        val main = noFrag.substringBefore('?')
        /**
         * The user is everything before the last '@', so an '@' inside the user part still leaves
         * the host intact.
         */
        val user = if ('@' in main) dec(main.substringBeforeLast('@')) else ""
        val hp = main.substringAfterLast('@').substringBefore('/')
        /**
         * A bracketed IPv6 host loses its brackets, so "[::1]:443" gives "::1". Any other host is
         * everything before the last colon.
         */
        val host = if (hp.startsWith("[")) hp.substringAfter('[').substringBefore(']') else hp.substringBeforeLast(':')
        /**
         * A missing or non-numeric port rejects the whole link.
         */
        val port = hp.substringAfterLast(':').toIntOrNull() ?: return null
        /**
         * Query pairs without '=' are dropped, and for a repeated key the last value wins.
         */
        val q = noFrag.substringAfter('?', "").split('&').filter { '=' in it }
            .associate { dec(it.substringBefore('=')) to dec(it.substringAfter('=')) }
        /**
         * The name comes from after '#' and is decoded; a link without '#' gives an empty name.
         */
        return Parts(user, host, port, q, dec(rest.substringAfter('#', "")))
    }

    private fun parseUrlLink(link: String, proto: ProxyProtocol, subId: String?): VLESSConfig? {
        val p = split(link) ?: return null
        val q = p.q
        val cred = if (proto == ProxyProtocol.SOCKS || proto == ProxyProtocol.HTTP) {
            // SOCKS and HTTP credentials may be plain "user:pass" or base64 of it. Text without a
            // colon is tried as base64 and kept as it is if that fails, so "dTpw" becomes "u:p".
            if (':' in p.user) p.user else b64(p.user) ?: p.user
        } else p.user
        // Trojan and Hysteria2 default to TLS when the link has no security parameter; other
        // protocols default to "none".
        val tlsDefault = proto == ProxyProtocol.TROJAN || proto == ProxyProtocol.HYSTERIA2
        // The id is derived from the subscription id and the full link. Importing the same link
        // into the same subscription again gives the same id, while any edit to the link gives a
        // new one.
        return VLESSConfig(
            id = stableId(subId, link),
            name = p.name.ifBlank { "${p.host}:${p.port}" },
            address = p.host,
            port = p.port,
            uuid = when (proto) {
                ProxyProtocol.VLESS -> p.user
                // For SOCKS and HTTP, uuid holds the username and password holds everything after
                // the first colon.
                ProxyProtocol.SOCKS, ProxyProtocol.HTTP -> cred.substringBefore(':')
                else -> ""
            },
            protocol = proto,
            network = q["type"]?.ifBlank { null } ?: "tcp",
            security = q["security"]?.ifBlank { null } ?: if (tlsDefault) "tls" else "none",
            subscriptionId = subId,
            sni = q["sni"] ?: q["peer"],
            fingerprint = q["fp"],
            flow = q["flow"],
            transportPath = q["path"],
            transportHost = q["host"],
            rawUri = link,
            password = when (proto) {
                ProxyProtocol.TROJAN, ProxyProtocol.HYSTERIA2 -> p.user
                ProxyProtocol.SOCKS, ProxyProtocol.HTTP -> cred.substringAfter(':', "")
                else -> null
            },
            encryption = q["encryption"],
            publicKey = q["pbk"],
            shortId = q["sid"],
            spiderX = q["spx"],
            serviceName = q["serviceName"],
            alpn = q["alpn"],
            headerType = q["headerType"],
            wgPrivateKey = p.user.takeIf { proto == ProxyProtocol.WIREGUARD },
            wgPublicKey = q["publickey"] ?: q["publicKey"],
            wgAddress = q["address"] ?: q["ip"],
        )
    }

    /** vmess://base64({"v":"2","ps":name,"add","port","id","scy","net","type","host","path","tls","sni","alpn","fp"}) */
    private fun parseVmess(link: String, subId: String?): VLESSConfig? {
        // The body must decode as base64 and then parse as a JSON object. Text that is not base64
        // returns null, and invalid JSON throws, which parseLink turns into null.
        val o = JSONObject(b64(link.substringAfter("://")) ?: return null)
        val address = o.optString("add")
        // The port may be stored as a JSON string or a number; optString reads both.
        val port = o.optString("port").trim().toIntOrNull() ?: return null
        val net = o.optString("net").ifBlank { "tcp" }
        // For grpc the vmess "path" field is also copied into serviceName, matching how buildLink
        // writes it.
        return VLESSConfig(
            id = stableId(subId, link),
            name = o.optString("ps").ifBlank { "$address:$port" },
            address = address,
            port = port,
            uuid = o.optString("id"),
            protocol = ProxyProtocol.VMESS,
            network = net,
            security = o.optString("tls").ifBlank { "none" },
            subscriptionId = subId,
            sni = o.optString("sni").ifBlank { null },
            fingerprint = o.optString("fp").ifBlank { null },
            transportPath = o.optString("path").ifBlank { null },
            transportHost = o.optString("host").ifBlank { null },
            rawUri = link,
            encryption = o.optString("scy").ifBlank { null },
            serviceName = o.optString("path").takeIf { net == "grpc" && it.isNotBlank() },
            alpn = o.optString("alpn").ifBlank { null },
            headerType = o.optString("type").ifBlank { null },
        )
    }

    /** SIP002 ss://base64(method:password)@host:port#name, or legacy ss://base64(method:password@host:port)#name. */
    private fun parseShadowsocks(link: String, subId: String?): VLESSConfig? {
        // Only the user, host and port part is kept; the query, fragment and a trailing slash are
        // cut off before decoding.
        val body = link.substringAfter("://").substringBefore('#').substringBefore('?').removeSuffix("/")
        // In SIP002 form the user part is taken as base64 if it decodes to text with a colon, and
        // otherwise as percent-encoded text. Either way the body is normalised to
        // "method:password@host:port".
        val full = if ('@' in body) {
            val user = body.substringBeforeLast('@')
            val cred = b64(user)?.takeIf { ':' in it } ?: dec(user)
            "$cred@${body.substringAfterLast('@')}"
        } else b64(body) ?: return null
        // The method ends at the first colon of the credentials, so a password may itself contain
        // colons.
        val cred = full.substringBeforeLast('@')
        // A placeholder link is built so split can parse the host, the port (including IPv6
        // brackets) and the name fragment.
        val p = split("ss://x@" + full.substringAfterLast('@') + "#" + link.substringAfter('#', "")) ?: return null
        return VLESSConfig(
            id = stableId(subId, link),
            name = p.name.ifBlank { "${p.host}:${p.port}" },
            address = p.host,
            port = p.port,
            protocol = ProxyProtocol.SHADOWSOCKS,
            subscriptionId = subId,
            rawUri = link,
            method = cred.substringBefore(':'),
            password = cred.substringAfter(':', ""),
        )
    }

    /** A whole core config from a subscription: one server named by "remarks" or its first proxy's tag. */
    private fun fromCoreJson(o: JSONObject, subId: String?, index: Int): VLESSConfig? {
        // Takes the first outbound whose protocol is in PROXY_PROTOCOLS. A config without an
        // outbounds array gives null. A config with no such outbound still gives a server with an
        // empty address and port 0.
        val first = objs(o.optJSONArray("outbounds") ?: return null).firstOrNull { it.optString("protocol") in PROXY_PROTOCOLS }
        val settings = first?.optJSONObject("settings")
        // Takes the first entry of vnext or servers when present, and otherwise reads the address
        // and port from settings itself.
        val server = settings?.optJSONArray("vnext")?.optJSONObject(0) ?: settings?.optJSONArray("servers")?.optJSONObject(0) ?: settings
        // A peer endpoint "host:port" comes first, ahead of address and port; "[::1]:51820" gives
        // address "::1" and port 51820.
        val peer = settings?.optJSONArray("peers")?.optJSONObject(0)?.optString("endpoint")
        val text = o.toString()
        val remarks = o.optString("remarks")
        // With remarks the id depends only on them, so editing the config keeps its id; without
        // remarks any change to the text gives a new id. "hysteria" maps to HYSTERIA2, and unknown
        // protocols fall back to VLESS.
        return VLESSConfig(
            id = stableId(subId, remarks.ifBlank { text }),
            name = remarks.ifBlank { first?.optString("tag").orEmpty().ifBlank { "Config ${index + 1}" } },
            address = peer?.substringBeforeLast(':')?.removeSurrounding("[", "]") ?: server?.optString("address").orEmpty(),
            port = peer?.substringAfterLast(':')?.toIntOrNull() ?: server?.optInt("port") ?: 0,
            protocol = when (val p = first?.optString("protocol").orEmpty()) {
                "shadowsocks" -> ProxyProtocol.SHADOWSOCKS
                "hysteria" -> ProxyProtocol.HYSTERIA2
                else -> ProxyProtocol.fromScheme(p) ?: ProxyProtocol.VLESS
            },
            subscriptionId = subId,
            fullConfigJson = text,
        )
    }

    /** The share link for a server's fields; null for a server that is a whole core config. */
    fun buildLink(config: VLESSConfig): String? {
        val c = config
        // A server built from a core JSON alone has no link to give, while one that also kept its
        // raw link gets a link rebuilt from its fields.
        if (c.fullConfigJson != null && c.rawUri == null) return null
        // An address containing ':' is taken as IPv6 and bracketed, as split expects when reading
        // it back.
        val hostPort = (if (':' in c.address) "[${c.address}]" else c.address) + ":" + c.port
        val name = "#" + enc(c.name)
        // A linked map keeps insertion order, so built links always list their parameters in this
        // order.
        val params = linkedMapOf(
            "type" to c.network, "security" to c.security, "encryption" to c.encryption, "flow" to c.flow,
            "sni" to c.sni, "fp" to c.fingerprint, "pbk" to c.publicKey, "sid" to c.shortId, "spx" to c.spiderX,
            "path" to c.transportPath, "host" to c.transportHost, "serviceName" to c.serviceName,
            "alpn" to c.alpn, "headerType" to c.headerType,
        )
        // Keeps only the named keys whose values are not blank, and percent-encodes each value. An
        // empty selection gives "" rather than a lone "?".
        fun query(vararg keep: String) = params.filter { (k, v) -> k in keep && !v.isNullOrBlank() }
            .entries.joinToString("&", prefix = "?") { "${it.key}=${enc(it.value!!)}" }.takeIf { it != "?" }.orEmpty()
        // VLESS and Trojan links carry every parameter.
        val all = params.keys.toTypedArray()
        return when (c.protocol) {
            ProxyProtocol.VLESS -> "vless://${enc(c.uuid)}@$hostPort${query(*all)}$name"
            ProxyProtocol.TROJAN -> "trojan://${enc(c.password.orEmpty())}@$hostPort${query(*all)}$name"
            // Builds the base64 JSON form that parseVmess reads. "aid" is always 0, security
            // "none" becomes an empty "tls", and for grpc "path" carries the serviceName.
            ProxyProtocol.VMESS -> "vmess://" + Base64.getEncoder().encodeToString(
                JSONObject().put("v", "2").put("ps", c.name).put("add", c.address).put("port", c.port.toString())
                    .put("id", c.uuid).put("aid", "0").put("scy", c.encryption ?: "auto").put("net", c.network)
                    .put("type", c.headerType ?: "none").put("host", c.transportHost.orEmpty())
                    .put("path", (if (c.network == "grpc") c.serviceName else null) ?: c.transportPath.orEmpty())
                    .put("tls", if (c.security == "none") "" else c.security).put("sni", c.sni.orEmpty())
                    .put("alpn", c.alpn.orEmpty()).put("fp", c.fingerprint.orEmpty()).toString().toByteArray()
            )
            // Shadowsocks is written in SIP002 form with unpadded base64url credentials and no
            // query parameters.
            ProxyProtocol.SHADOWSOCKS -> "ss://" + Base64.getUrlEncoder().withoutPadding()
                .encodeToString("${c.method}:${c.password}".toByteArray()) + "@$hostPort$name"
            // SOCKS credentials are standard base64 of "user:pass" and are left out when the
            // username is blank.
            ProxyProtocol.SOCKS -> "socks://" + (if (c.uuid.isBlank()) "" else Base64.getEncoder()
                .encodeToString("${c.uuid}:${c.password.orEmpty()}".toByteArray()) + "@") + hostPort + name
            // HTTP credentials are percent-encoded plain text rather than base64, and are also
            // left out without a username.
            ProxyProtocol.HTTP -> "http://" + (if (c.uuid.isBlank()) "" else "${enc(c.uuid)}:${enc(c.password.orEmpty())}@") + hostPort + name
            // Hysteria2 links keep only sni and alpn.
            ProxyProtocol.HYSTERIA2 -> "hysteria2://${enc(c.password.orEmpty())}@$hostPort${query("sni", "alpn")}$name"
            // The WireGuard private key is the user part, and publickey and address are added only
            // when they are set.
            ProxyProtocol.WIREGUARD -> "wireguard://${enc(c.wgPrivateKey.orEmpty())}@$hostPort" +
                listOfNotNull(c.wgPublicKey?.let { "publickey=${enc(it)}" }, c.wgAddress?.let { "address=${enc(it)}" })
                    .joinToString("&", prefix = "?") + name
        }
    }

    // ---------- core configs ----------

    /** The core config for a share link; null when the link does not parse. */
    fun convertLink(rawUri: String): String? = parseLink(rawUri)?.let { buildConfig(it) }

    /** Raw text, a share link or a core config JSON (an array gives its first), as core config JSON. */
    fun convertRaw(text: String): String {
        val t = text.trim()
        return when {
            // A JSON object is only re-indented with two spaces, not patched with local settings.
            t.startsWith("{") -> JSONObject(t).toString(2)
            // Only the first element of an array is used, and an empty array throws.
            t.startsWith("[") -> JSONArray(t).getJSONObject(0).toString(2)
            else -> convertLink(t) ?: throw IllegalArgumentException("Not a share link or core config")
        }
    }

    /**
     * Uses default settings, no routing profile and no DNS settings.
     */
    fun buildConfig(config: VLESSConfig): String = buildConfig(config, null, CoreConfig(), null)

    /** The core config for [config] with the local settings of [state] and the rules of [profile]. */
    @Suppress("UNUSED_PARAMETER") // PremiumSettings has no DNS field to apply
    fun buildConfig(config: VLESSConfig, profile: RoutingProfile?, state: CoreConfig, dnsSettings: PremiumSettings?): String {
        // A profile with fakeDns turns fake DNS on for this build even when the settings have it
        // off.
        val s = if (profile?.fakeDns == true) state.copy(fakeDnsEnabled = true) else state
        // A server that is a whole core config is patched rather than built, and the profile's
        // rules apply whenever a profile is given.
        config.fullConfigJson?.let { return patch(JSONObject(it), s, profile, profile != null, lanOf(profile, s)).toString(2) }
        val root = JSONObject()
        // A blank log level becomes "warning".
        val log = JSONObject().put("loglevel", s.loggingLevel.ifBlank { "warning" })
        if (s.enableLogging && s.logFilePath.isNotBlank()) {
            // The core writes beside the app's log (AppPlatform.logFile), to xray.log.
            val path = File(s.logFilePath).resolveSibling("xray.log").path
            log.put("access", path).put("error", path)
        }
        root.put("log", log)
        root.put("inbounds", JSONArray(inbounds(s)))
        // The proxy outbound is placed first, and the core sends unmatched traffic to the first
        // outbound. The fragment step below reads the proxy back at index 0.
        val outbounds = JSONArray().put(outbound(config, s)).put(freedom()).put(blackhole())
        // A dns outbound is added only when there is a local DNS port, in step with the dns-in
        // inbound and its rule.
        if (s.localDnsPort > 0) outbounds.put(JSONObject().put("tag", DNS_OUT).put("protocol", "dns"))
        if (s.fragment.isNotEmpty()) {
            // The proxy dials through a freedom outbound that fragments (and adds noise to) its packets.
            outbounds.put(JSONObject().put("tag", FRAGMENT).put("protocol", "freedom").put("settings", JSONObject()
                .put("fragment", JSONObject(s.fragment)).putOpt("noises", JSONArray().put(JSONObject(s.noise)).takeIf { s.noise.isNotEmpty() })))
            val proxy = outbounds.getJSONObject(0)
            // streamSettings and sockopt are created when missing, so dialerProxy always has a
            // place to go.
            sockopt(proxy.optJSONObject("streamSettings") ?: JSONObject().also { proxy.put("streamSettings", it) }).put("dialerProxy", FRAGMENT)
        }
        // Binding runs after every outbound has been added, so the fragment outbound is bound too.
        bind(outbounds, s)
        root.put("outbounds", outbounds)
        root.put("routing", JSONObject()
            .put("domainStrategy", profile?.let { strategy(it.domainStrategy) } ?: s.domainStrategy.ifBlank { "AsIs" })
            .put("rules", JSONArray(rules(profile, s, PROXY, lanOf(profile, s)))))
        root.put("dns", dns(s, profile))
        // The fakedns pool is added only with fake DNS on; dns() then puts "fakedns" first in the
        // server list.
        if (s.fakeDnsEnabled) root.put("fakedns", fakeDns())
        // The stats API is added last because it appends to the inbounds and routing that must
        // already exist.
        return statsApi(root, s).toString(2)
    }

    /**
     * A full core config with the local settings put in: our inbounds instead of its socks/http/mixed
     * ones, interface binding, mux, DNS, and the profile's rules before its own when [applyProfileRules].
     */
    fun patchFullConfig(
        json: String,
        socksPort: Int,
        socksListenAddress: String,
        routingProfile: RoutingProfile?,
        enableMux: Boolean,
        outboundInterfaceName: String?,
        httpInboundPort: Int,
        localDnsPort: Int,
        dnsMode: String,
        dnsServers: List<String>,
        fakeDnsEnabled: Boolean,
        routeOnlyDnsEnabled: Boolean,
        applyProfileRules: Boolean,
        bypassLan: Boolean,
        state: CoreConfig?,
        interfaceBindingEnabled: Boolean,
        interfaceBindingMode: String,
        interfaceAddresses: List<String>,
    ): String {
        // The explicit arguments override the matching fields of state. Fake DNS is on if it is
        // requested, or if an applied profile asks for it.
        val s = (state ?: CoreConfig()).copy(
            socksPort = socksPort, socksListenAddress = socksListenAddress, enableMux = enableMux,
            outboundInterfaceName = outboundInterfaceName, httpInboundPort = httpInboundPort,
            localDnsPort = localDnsPort, dnsMode = dnsMode, dnsServers = dnsServers,
            fakeDnsEnabled = fakeDnsEnabled || (applyProfileRules && routingProfile?.fakeDns == true),
            routeOnlyDnsEnabled = routeOnlyDnsEnabled, bypassLan = bypassLan,
            interfaceBindingEnabled = interfaceBindingEnabled, interfaceBindingMode = interfaceBindingMode,
            interfaceAddresses = interfaceAddresses,
        )
        // bypassLan is passed in as it stands here, whereas buildConfig derives it from the
        // profile through lanOf.
        return patch(JSONObject(json), s, routingProfile, applyProfileRules, bypassLan).toString(2)
    }

    /**
     * Edits root in place and returns it. Inbounds are replaced, outbounds are completed and
     * bound, our rules are put in front, DNS may be replaced, and the stats API is added.
     */
    private fun patch(root: JSONObject, s: CoreConfig, profile: RoutingProfile?, applyRules: Boolean, lan: Boolean): JSONObject {
        // The config's own socks, http and mixed inbounds and any dns-in are dropped. Our inbounds
        // go first, and the remaining ones follow in their original order.
        val kept = objs(root.optJSONArray("inbounds"))
            .filter { it.optString("protocol") !in setOf("socks", "http", "mixed") && it.optString("tag") != DNS_IN }
        root.put("inbounds", JSONArray(inbounds(s) + kept))
        val outs = objs(root.optJSONArray("outbounds")).toMutableList()
        // The first outbound's tag becomes the target of the profile's proxy rules. An untagged
        // first outbound is named "proxy" on the next line.
        val proxyTag = outs.firstOrNull()?.optString("tag")?.ifBlank { null } ?: PROXY
        if (outs.isNotEmpty() && !outs[0].has("tag")) outs[0].put("tag", proxyTag)
        // Mux is set, overwriting any existing value, only on these four protocols and only when
        // the first vnext user has no flow.
        if (s.enableMux) outs.filter { it.optString("protocol") in setOf("vless", "vmess", "trojan", "shadowsocks") && flowOf(it).isBlank() }
            .forEach { it.put("mux", mux(s)) }
        // Missing direct and block outbounds are added so the generated rules always have targets.
        if (outs.none { it.optString("tag") == DIRECT }) outs += freedom()
        if (outs.none { it.optString("tag") == BLOCK }) outs += blackhole()
        if (s.localDnsPort > 0 && outs.none { it.optString("tag") == DNS_OUT }) outs += JSONObject().put("tag", DNS_OUT).put("protocol", "dns")
        val outbounds = JSONArray(outs)
        bind(outbounds, s)
        root.put("outbounds", outbounds)
        val routing = root.optJSONObject("routing") ?: JSONObject().also { root.put("routing", it) }
        if (applyRules && profile != null) routing.put("domainStrategy", strategy(profile.domainStrategy))
        // The config's own rules are kept unless they name the dns-in inbound, because our DNS
        // rule replaces those.
        val own = objs(routing.optJSONArray("rules")).filter { it.optJSONArray("inboundTag")?.toList()?.contains(DNS_IN) != true }
        // Our rules come first, so on a match they win over the config's own rules.
        routing.put("rules", JSONArray(rules(profile.takeIf { applyRules }, s, proxyTag, lan) + own))
        // The config's own dns section survives only when no DNS servers are set, fake DNS is off,
        // and the config already has one.
        if (s.dnsServers.isNotEmpty() || s.fakeDnsEnabled || !root.has("dns")) root.put("dns", dns(s, profile.takeIf { applyRules }))
        // An existing fakedns pool is left as it is.
        if (s.fakeDnsEnabled && !root.has("fakedns")) root.put("fakedns", fakeDns())
        return statsApi(root, s)
    }

    /** Traffic counters served by the core's StatsService on 127.0.0.1:apiPort (read by `xray api statsquery`). */
    private fun statsApi(root: JSONObject, s: CoreConfig): JSONObject {
        // Without a port, or when the config already has an api section, nothing changes.
        if (s.apiPort <= 0 || root.has("api")) return root
        root.put("stats", JSONObject()).put("api", JSONObject().put("tag", API).put("services", JSONArray().put("StatsService")))
        val policy = root.optJSONObject("policy") ?: JSONObject().also { root.put("policy", it) }
        val system = policy.optJSONObject("system") ?: JSONObject().also { policy.put("system", it) }
        // Turns on uplink and downlink counters for both inbounds and outbounds.
        for (k in listOf("Inbound", "Outbound")) system.put("stats${k}Uplink", true).put("stats${k}Downlink", true)
        // getJSONArray and getJSONObject throw if inbounds or routing are missing; both callers
        // set them before calling this.
        root.getJSONArray("inbounds").put(JSONObject().put("tag", API).put("listen", "127.0.0.1").put("port", s.apiPort)
            .put("protocol", "dokodemo-door").put("settings", JSONObject().put("address", "127.0.0.1")))
        val routing = root.getJSONObject("routing")
        // The api rule goes first, so stats queries arriving on the api inbound never reach any
        // other rule.
        routing.put("rules", JSONArray(listOf(JSONObject().put("type", "field").put("inboundTag", JSONArray().put(API))
            .put("outboundTag", API)) + objs(routing.optJSONArray("rules"))))
        return root
    }

    /** A burst/observatory config split into one config per leaf outbound, that leaf first and the balancers gone. */
    fun splitLeaves(json: String): List<String> {
        val root = JSONObject(json)
        val all = objs(root.optJSONArray("outbounds"))
        // Collects tag prefixes from both kinds of observatory and from every balancer selector.
        val selectors = listOf("burstObservatory", "observatory").flatMap { strs(root.optJSONObject(it)?.optJSONArray("subjectSelector")) } +
            objs(root.optJSONObject("routing")?.optJSONArray("balancers")).flatMap { strs(it.optJSONArray("selector")) }
        // With no selectors every proxy outbound is a leaf. Otherwise a proxy is a leaf when its
        // tag starts with any selector, so selector "p" matches both "p1" and "proxy".
        val leaves = all.filter { o ->
            o.optString("protocol") in PROXY_PROTOCOLS && (selectors.isEmpty() || selectors.any { o.optString("tag").startsWith(it) })
        }
        return leaves.map { leaf ->
            val copy = JSONObject(json)
            copy.remove("observatory")
            copy.remove("burstObservatory")
            // The leaf goes first so it becomes the default outbound. The others keep their
            // original order, with the leaf found by identity.
            copy.put("outbounds", JSONArray(listOf(leaf) + all.filter { it !== leaf }))
            copy.optJSONObject("routing")?.let { r ->
                r.remove("balancers")
                // Rules that sent traffic to a balancer now send it straight to this leaf's tag.
                objs(r.optJSONArray("rules")).filter { it.has("balancerTag") }.forEach {
                    it.remove("balancerTag")
                    it.put("outboundTag", leaf.optString("tag"))
                }
            }
            copy.toString(2)
        }
    }

    // ---------- pieces ----------

    private fun inbounds(s: CoreConfig): List<JSONObject> {
        // Fake DNS forces sniffing on and adds "fakedns" to destOverride.
        val sniffing = JSONObject().put("enabled", s.sniffingEnabled || s.fakeDnsEnabled)
            .put("destOverride", JSONArray(listOfNotNull("http", "tls", "quic", "fakedns".takeIf { s.fakeDnsEnabled })))
            .put("routeOnly", s.routeOnlyDnsEnabled)
        // Authentication is used only when it is enabled and a username is set.
        val auth = s.socksAuth && !s.socksUsername.isNullOrBlank()
        // UDP is turned off only when both socksAuth and udpBlock are set.
        val socksSettings = JSONObject().put("auth", if (auth) "password" else "noauth").put("udp", !(s.socksAuth && s.udpBlock))
        val accounts = JSONArray().put(JSONObject().put("user", s.socksUsername).put("pass", s.socksPassword.orEmpty()))
        if (auth) socksSettings.put("accounts", accounts)
        val list = mutableListOf(
            JSONObject().put("tag", "socks").put("listen", s.socksListenAddress).put("port", s.socksPort)
                .put("protocol", "socks").put("settings", socksSettings).put("sniffing", sniffing)
        )
        // The http inbound shares the socks listen address, and gets the socks accounts only when
        // httpProxyAuth is also on.
        if (s.httpInboundPort > 0) list += JSONObject().put("tag", "http").put("listen", s.socksListenAddress)
            .put("port", s.httpInboundPort).put("protocol", "http").put("sniffing", sniffing)
            .put("settings", if (auth && s.httpProxyAuth) JSONObject().put("accounts", accounts) else JSONObject())
        if (s.localDnsPort > 0) list += JSONObject().put("tag", DNS_IN).put("listen", "127.0.0.1").put("port", s.localDnsPort)
            .put("protocol", "dokodemo-door").put("settings", JSONObject()
                .put("address", s.dnsServers.firstOrNull { '/' !in it } ?: "1.1.1.1").put("port", 53).put("network", "tcp,udp"))
        return list
    }

    private fun outbound(c: VLESSConfig, s: CoreConfig): JSONObject {
        // Always tagged "proxy", which buildConfig's rules use as their proxy target.
        val o = JSONObject().put("tag", PROXY)
        val server = JSONObject().put("address", c.address).put("port", c.port)
        fun user() = JSONObject().put("user", c.uuid).put("pass", c.password.orEmpty())
        val (protocol, settings) = when (c.protocol) {
            // The flow field is written only when it is not blank, and encryption defaults to
            // "none".
            ProxyProtocol.VLESS -> "vless" to JSONObject().put("vnext", JSONArray().put(server.put("users", JSONArray().put(
                JSONObject().put("id", c.uuid).put("encryption", c.encryption ?: "none").putOpt("flow", c.flow?.ifBlank { null })))))
            ProxyProtocol.VMESS -> "vmess" to JSONObject().put("vnext", JSONArray().put(server.put("users", JSONArray().put(
                JSONObject().put("id", c.uuid).put("alterId", 0).put("security", c.encryption ?: "auto")))))
            ProxyProtocol.TROJAN -> "trojan" to JSONObject().put("servers", JSONArray().put(server.put("password", c.password.orEmpty())))
            ProxyProtocol.SHADOWSOCKS -> "shadowsocks" to JSONObject().put("servers", JSONArray().put(
                server.put("method", c.method.orEmpty()).put("password", c.password.orEmpty())))
            // SOCKS and HTTP take their outbound protocol name from the enum's scheme, and a user
            // entry is added only when there is a username.
            ProxyProtocol.SOCKS, ProxyProtocol.HTTP -> c.protocol.scheme to JSONObject().put("servers", JSONArray().put(
                if (c.uuid.isBlank()) server else server.put("users", JSONArray().put(user()))))
            // Hysteria2 uses the "hysteria" protocol with version 2, and the address and port sit
            // directly in settings.
            ProxyProtocol.HYSTERIA2 -> "hysteria" to server.put("version", 2)
            // wgAddress is a comma-separated list, and blank entries are dropped.
            ProxyProtocol.WIREGUARD -> "wireguard" to JSONObject().put("secretKey", c.wgPrivateKey.orEmpty())
                .put("address", JSONArray(c.wgAddress.orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }))
                .put("peers", JSONArray().put(JSONObject().put("publicKey", c.wgPublicKey.orEmpty())
                    .put("endpoint", (if (':' in c.address) "[${c.address}]" else c.address) + ":" + c.port)))
                .put("mtu", s.transportMtu)
        }
        // streamSettings is left out entirely when it is empty.
        o.put("protocol", protocol).put("settings", settings).putOpt("streamSettings", stream(c, s).takeIf { !it.isEmpty })
        // Mux is added only when no flow is set and only for these four protocols.
        if (s.enableMux && c.flow.isNullOrBlank() && protocol in setOf("vless", "vmess", "trojan", "shadowsocks")) o.put("mux", mux(s))
        return o
    }

    private fun stream(c: VLESSConfig, s: CoreConfig): JSONObject {
        // Hysteria2 is forced to "hysteria", WireGuard gets no network, "splithttp" is renamed
        // "xhttp", and a blank network means tcp.
        val net = when {
            c.protocol == ProxyProtocol.HYSTERIA2 -> "hysteria"
            c.protocol == ProxyProtocol.WIREGUARD -> null
            c.network == "splithttp" -> "xhttp"
            else -> c.network.ifBlank { "tcp" }
        }
        val st = JSONObject()
        val path = c.transportPath?.ifBlank { null }
        val host = c.transportHost?.ifBlank { null }
        if (net != null) st.put("network", net)
        // Networks not listed here get only the network and security fields.
        when (net) {
            "ws", "httpupgrade" -> st.put("${net}Settings", JSONObject().putOpt("path", path).putOpt("host", host))
            "grpc" -> st.put("grpcSettings", JSONObject().put("serviceName", c.serviceName?.ifBlank { null } ?: path.orEmpty()))
            "xhttp" -> st.put("xhttpSettings", JSONObject().putOpt("path", path).putOpt("host", host).put("mode", "auto")
                .put("scMaxEachPostBytes", s.transportScMaxEachPostBytes).put("scMinPostsIntervalMs", s.transportScMinPostsIntervalMs))
            "hysteria" -> st.put("hysteriaSettings", JSONObject().put("version", 2).put("auth", c.password.orEmpty()))
            "tcp" -> if (c.headerType == "http") st.put("tcpSettings", JSONObject().put("header", JSONObject().put("type", "http")
                .put("request", JSONObject().put("path", JSONArray().put(path ?: "/"))
                    .put("headers", JSONObject().put("Host", JSONArray(listOfNotNull(host)))))))
        }
        // Hysteria2 always uses TLS, whatever the server's security field says.
        val security = if (c.protocol == ProxyProtocol.HYSTERIA2) "tls" else c.security.ifBlank { "none" }
        if (net != null) st.put("security", security)
        // When sni is blank, serverName falls back to the transport host.
        val tls = JSONObject().putOpt("serverName", c.sni?.ifBlank { null } ?: host).putOpt("fingerprint", c.fingerprint?.ifBlank { null })
        // alpn is stored comma-separated and split into a list here.
        c.alpn?.ifBlank { null }?.let { tls.put("alpn", JSONArray(it.split(','))) }
        when (security) {
            "tls" -> st.put("tlsSettings", tls)
            "reality" -> st.put("realitySettings", tls.put("fingerprint", c.fingerprint?.ifBlank { null } ?: "chrome")
                .putOpt("publicKey", c.publicKey).putOpt("shortId", c.shortId).putOpt("spiderX", c.spiderX))
        }
        // A keepalive interval goes into sockopt only when it is positive.
        if (s.transportTcpKeepAliveInterval > 0) sockopt(st).put("tcpKeepAliveInterval", s.transportTcpKeepAliveInterval)
        return st
    }

    /** Binds every outbound that dials to the outbound interface, and to the first interface address unless the mode is "interface". */
    private fun bind(outbounds: JSONArray, s: CoreConfig) {
        val iface = s.outboundInterfaceName?.ifBlank { null }
        val address = s.interfaceAddresses.firstOrNull()
            ?.takeIf { s.interfaceBindingEnabled && !s.interfaceBindingMode.equals("interface", ignoreCase = true) }
        // Only blackhole and dns outbounds are skipped, so freedom outbounds such as direct and
        // fragment are bound as well.
        objs(outbounds).filter { it.optString("protocol") !in setOf("blackhole", "dns") }.forEach { o ->
            if (iface != null) {
                val st = o.optJSONObject("streamSettings") ?: JSONObject().also { o.put("streamSettings", it) }
                sockopt(st).put("interface", iface)
            }
            // sendThrough replaces any value the outbound already had.
            if (address != null) o.put("sendThrough", address)
        }
    }

    /**
     * Builds routing rules in priority order: DNS, then LAN, then the profile's lists in
     * routeOrder, then region bypass. Each list becomes one rule after blank entries are trimmed
     * away, and empty lists add nothing.
     */
    private fun rules(profile: RoutingProfile?, s: CoreConfig, proxyTag: String, lan: Boolean): List<JSONObject> {
        val out = mutableListOf<JSONObject>()
        fun add(key: String, values: List<String>, tag: String) {
            val v = values.map { it.trim() }.filter { it.isNotEmpty() }
            if (v.isNotEmpty()) out += JSONObject().put("type", "field").put(key, JSONArray(v)).put("outboundTag", tag)
        }
        // The DNS rule is added first whenever there is a local DNS port, even for a GLOBAL
        // profile.
        if (s.localDnsPort > 0) add("inboundTag", listOf(DNS_IN), DNS_OUT)
        // A GLOBAL profile gets no LAN, list or region rules, so everything else goes to the first
        // outbound.
        if (profile?.type == RoutingType.GLOBAL) return out
        if (lan) add("ip", listOf("geoip:private"), DIRECT)
        if (profile != null) {
            // routeOrder decides which lists match first, and unknown entries are skipped. With
            // ["direct", "block"], a domain found in both lists goes direct.
            for (kind in profile.routeOrder) when (kind) {
                "block" -> { add("domain", profile.blockDomains, BLOCK); add("ip", profile.blockIps, BLOCK) }
                "direct" -> { add("domain", profile.directDomains, DIRECT); add("ip", profile.directIps, DIRECT) }
                "proxy" -> { add("domain", profile.proxyDomains, proxyTag); add("ip", profile.proxyIps, proxyTag) }
            }
        }
        // Region bypass applies with no profile or with a BYPASS_REGION profile.
        if (profile == null || profile.type == RoutingType.BYPASS_REGION) {
            // "none" (the default choice) is no region, so it gets no rule.
            val regions = listOfNotNull(s.regionChoice.lowercase().ifBlank { null }?.takeIf { it != "none" },
                "cn".takeIf { s.bypassChina }, "ir".takeIf { s.bypassIran }).distinct()
            // The ads block rule is added only when there is no profile.
            if (s.bypassAds && profile == null) add("domain", listOf("geosite:category-ads-all"), BLOCK)
            // For example, regionChoice "RU" with bypassChina on gives geosite:ru and geosite:cn
            // as direct domains, plus the matching geoip rule.
            add("domain", regions.map { "geosite:$it" }, DIRECT)
            add("ip", regions.map { "geoip:$it" }, DIRECT)
        }
        return out
    }

    private fun dns(s: CoreConfig, profile: RoutingProfile?): JSONObject {
        val servers = JSONArray()
        if (s.fakeDnsEnabled) servers.put("fakedns")
        fun addr(type: DNSType, a: String) = if (type == DNSType.TCP && "://" !in a) "tcp://$a" else a
        val remote = s.dnsServers.ifEmpty {
            profile?.let { listOf(addr(it.remoteDnsType, it.remoteDns), addr(it.remoteDnsType, it.remoteDnsFallback)) }.orEmpty()
        }.filter { it.isNotBlank() }.ifEmpty { listOf("1.1.1.1") }
        remote.forEach { servers.put(it) }
        // The direct DNS and its fallback answer the direct domains; without any they follow the remote ones.
        if (profile != null) listOf(profile.directDns, profile.directDnsFallback).filter { it.isNotBlank() }.forEach {
            // Each direct DNS server is limited to the profile's direct domains when there are
            // any.
            servers.put(JSONObject().put("address", addr(profile.directDnsType, it))
                .apply { if (profile.directDomains.isNotEmpty()) put("domains", JSONArray(profile.directDomains)) })
        }
        val dns = JSONObject().put("servers", servers)
        // The core's own query strategies; any other mode leaves the core's default.
        if (s.dnsMode in setOf("UseIP", "UseIPv4", "UseIPv6")) dns.put("queryStrategy", s.dnsMode)
        return dns
    }

    /**
     * With a profile, LAN bypass comes from its flag or from the BYPASS_LAN type; the settings'
     * bypassLan counts only when there is no profile.
     */
    private fun lanOf(profile: RoutingProfile?, s: CoreConfig) =
        profile?.let { it.bypassLan || it.type == RoutingType.BYPASS_LAN } ?: s.bypassLan

    private fun strategy(d: DomainStrategy) = when (d) {
        DomainStrategy.AS_IS -> "AsIs"
        DomainStrategy.IP_IF_NON_MATCH -> "IPIfNonMatch"
        DomainStrategy.IP_ON_DEMAND -> "IPOnDemand"
    }

    private fun freedom() = JSONObject().put("tag", DIRECT).put("protocol", "freedom").put("settings", JSONObject())
    private fun blackhole() = JSONObject().put("tag", BLOCK).put("protocol", "blackhole").put("settings", JSONObject())
    private fun mux(s: CoreConfig) = JSONObject().put("enabled", true).put("concurrency", s.muxConcurrency)
        .put("xudpConcurrency", s.xudpConcurrency).put("xudpProxyUDP443", s.xudpProxyUdp443)
    private fun fakeDns() = JSONArray().put(JSONObject().put("ipPool", "198.18.0.0/15").put("poolSize", 65535))
    /**
     * Returns the existing sockopt object, or creates and attaches a new one, so callers can add
     * keys straight away.
     */
    private fun sockopt(st: JSONObject) = st.optJSONObject("sockopt") ?: JSONObject().also { st.put("sockopt", it) }

    /**
     * Reads only the first vnext's first user, so other protocols give an empty flow.
     */
    private fun flowOf(o: JSONObject): String = o.optJSONObject("settings")?.optJSONArray("vnext")?.optJSONObject(0)
        ?.optJSONArray("users")?.optJSONObject(0)?.optString("flow").orEmpty()

    /**
     * A null array gives an empty list, and entries that are not objects are skipped.
     */
    private fun objs(a: JSONArray?): List<JSONObject> = a?.let { (0 until it.length()).mapNotNull { i -> it.optJSONObject(i) } }.orEmpty()
    private fun strs(a: JSONArray?): List<String> = a?.let { (0 until it.length()).map { i -> it.optString(i) } }.orEmpty()

    /**
     * A name-based UUID: the same subscription id and link always give the same id, and a null
     * subscription id uses the text "|link".
     */
    private fun stableId(subscriptionId: String?, link: String): String =
        UUID.nameUUIDFromBytes("${subscriptionId.orEmpty()}|$link".toByteArray()).toString()

    /** Base64 in either alphabet, padded or not; null when it is not base64 text. */
    private fun b64(text: String): String? = try {
        // Strips whitespace, maps the URL-safe alphabet to the standard one, then pads to a
        // multiple of four: a length of 6 becomes 8.
        val t = text.filterNot { it.isWhitespace() }.replace('-', '+').replace('_', '/')
        // Bytes that are not valid UTF-8 become replacement characters rather than an error.
        String(Base64.getDecoder().decode(t.padEnd((t.length + 3) / 4 * 4, '=')), Charsets.UTF_8)
    } catch (_: IllegalArgumentException) {
        // Only IllegalArgumentException is caught, which is what the decoder throws on text that
        // is not base64.
        null
    }

    // A literal '+' stays a plus (links percent-encode spaces).
    private fun dec(s: String): String = URLDecoder.decode(s.replace("+", "%2B"), Charsets.UTF_8)
    /**
     * URLEncoder turns spaces into '+', which is replaced with "%20" so dec reads it back as a
     * space: "a b" becomes "a%20b".
     */
    private fun enc(s: String): String = URLEncoder.encode(s, Charsets.UTF_8).replace("+", "%20")
}
