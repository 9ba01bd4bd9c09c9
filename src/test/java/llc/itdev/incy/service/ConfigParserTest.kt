package llc.itdev.incy.service

import java.util.Base64
import llc.itdev.incy.domain.model.CoreConfig
import llc.itdev.incy.domain.model.ProxyProtocol
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ConfigParserTest {
    private val reality = "vless://0f3c0a4e-1111-4222-8333-444455556666@203.0.113.5:443?type=grpc&security=reality" +
        "&encryption=none&sni=www.example.com&fp=chrome&pbk=K3yAbc_def-123&sid=6ba85179&serviceName=svc#DE%20one"
    private val vmessJson = """{"v":"2","ps":"vm","add":"vm.example.net","port":"8443","id":"a1b2c3d4-0000-4000-8000-000000000001","aid":"0","scy":"auto","net":"ws","type":"none","host":"cdn.example.net","path":"/ray","tls":"tls","sni":"vm.example.net"}"""
    private val vmess = "vmess://" + Base64.getEncoder().encodeToString(vmessJson.toByteArray())

    private fun outbounds(json: String) = JSONObject(json).getJSONArray("outbounds")
    private fun b64(s: String) = Base64.getEncoder().encodeToString(s.toByteArray())
    private val links = mapOf(
        ProxyProtocol.VLESS to reality,
        ProxyProtocol.VMESS to vmess,
        ProxyProtocol.TROJAN to "trojan://p%40ss@198.51.100.3:8443?security=tls&sni=t.example.org&type=ws&path=%2Fws#T",
        ProxyProtocol.SHADOWSOCKS to "ss://" + b64("chacha20-ietf-poly1305:sspass") + "@198.51.100.4:8388#S",
        ProxyProtocol.SOCKS to "socks://" + b64("user:pw") + "@198.51.100.5:1080#So",
        ProxyProtocol.HTTP to "http://huser:hpw@198.51.100.6:3128#H",
        ProxyProtocol.HYSTERIA2 to "hysteria2://hypass@198.51.100.7:4433?sni=h.example.org#Hy",
        ProxyProtocol.WIREGUARD to "wireguard://privKey%3D@198.51.100.8:51820?publickey=pubKey%3D&address=10.0.0.2%2F32#W",
    )

    @Test
    fun everyProtocolRoundTripsAndGoesIntoTheCoreConfig() {
        assertEquals(ProxyProtocol.all().toSet(), links.keys)
        links.forEach { (protocol, link) ->
            val c = ConfigParser.parseLink(link, "sub")!!
            assertEquals(protocol, c.protocol)
            assertEquals(c.copy(rawUri = null, id = "", headerType = null),
                ConfigParser.parseLink(ConfigParser.buildLink(c)!!, "sub")!!.copy(rawUri = null, id = "", headerType = null))
            val json = ConfigParser.buildConfig(c, null, CoreConfig(socksPort = 20808, httpInboundPort = 20809), null)
            val inbounds = JSONObject(json).getJSONArray("inbounds")
            assertEquals(listOf(20808, 20809), (0 until inbounds.length()).map { inbounds.getJSONObject(it).getInt("port") })
            val out = outbounds(json).getJSONObject(0).toString()
            val id = c.uuid.ifEmpty { c.password ?: c.wgPrivateKey!! }
            assertTrue("$protocol: $out", id.isNotEmpty() && listOf(c.address, ":${c.port}", id).all { it in out })
        }
        assertEquals(ProxyProtocol.all(), ConfigParser.parseSubscription(links.values.joinToString("\n"), "sub").map { it.protocol })
    }

    @Test
    fun linksParseAndBuildBack() {
        val v = ConfigParser.parseLink(reality, "sub")!!
        assertEquals(listOf("203.0.113.5", "443", "grpc", "reality", "www.example.com", "chrome", "K3yAbc_def-123", "6ba85179", "svc", "DE one"),
            listOf(v.address, "${v.port}", v.network, v.security, v.sni, v.fingerprint, v.publicKey, v.shortId, v.serviceName, v.name))
        assertEquals(ConfigParser.parseLink(reality, "sub")!!.id, v.id)
        assertEquals(v.copy(rawUri = null, id = ""), ConfigParser.parseLink(ConfigParser.buildLink(v)!!, "sub")!!.copy(rawUri = null, id = ""))

        val m = ConfigParser.parseLink(vmess)!!
        assertEquals(ProxyProtocol.VMESS, m.protocol)
        assertEquals(listOf("vm.example.net", "8443", "a1b2c3d4-0000-4000-8000-000000000001", "ws", "tls", "/ray", "cdn.example.net", "vm"),
            listOf(m.address, "${m.port}", m.uuid, m.network, m.security, m.transportPath, m.transportHost, m.name))
        assertEquals(m.copy(rawUri = null, id = "", headerType = null),
            ConfigParser.parseLink(ConfigParser.buildLink(m)!!)!!.copy(rawUri = null, id = "", headerType = null))
    }

    @Test
    fun buildConfigPutsInboundAndServerOutbound() {
        val json = ConfigParser.buildConfig(ConfigParser.parseLink(reality)!!, null, CoreConfig(socksPort = 20808, httpInboundPort = 0), null)
        val inbounds = JSONObject(json).getJSONArray("inbounds")
        assertEquals(1, inbounds.length())
        assertEquals(20808, inbounds.getJSONObject(0).getInt("port"))
        assertEquals("socks", inbounds.getJSONObject(0).getString("protocol"))
        val first = outbounds(json).getJSONObject(0)
        assertEquals("vless", first.getString("protocol"))
        val stream = first.getJSONObject("streamSettings")
        assertEquals("grpc", stream.getString("network"))
        assertEquals("svc", stream.getJSONObject("grpcSettings").getString("serviceName"))
        val r = stream.getJSONObject("realitySettings")
        assertEquals(listOf("www.example.com", "K3yAbc_def-123", "6ba85179"), listOf(r.getString("serverName"), r.getString("publicKey"), r.getString("shortId")))
    }

    @Test
    fun subscriptionAndFullConfigs() {
        val body = Base64.getEncoder().encodeToString("$reality\n$vmess\nnot a link\n".toByteArray())
        assertEquals(listOf("DE one", "vm"), ConfigParser.parseSubscription(body, "sub").map { it.name })

        val full = """{"inbounds":[{"tag":"in","protocol":"socks","port":1080}],
            "outbounds":[{"tag":"p-1","protocol":"vless"},{"tag":"p-2","protocol":"trojan"},{"tag":"direct","protocol":"freedom"}],
            "burstObservatory":{"subjectSelector":["p-"]},
            "routing":{"balancers":[{"tag":"bal","selector":["p-"]}],"rules":[{"type":"field","network":"tcp,udp","balancerTag":"bal"}]}}"""
        val leaves = ConfigParser.splitLeaves(full)
        assertEquals(listOf("p-1", "p-2"), leaves.map { outbounds(it).getJSONObject(0).getString("tag") })
        leaves.forEach { leaf ->
            val o = JSONObject(leaf)
            assertEquals(false, o.has("burstObservatory"))
            assertEquals(outbounds(leaf).getJSONObject(0).getString("tag"),
                o.getJSONObject("routing").getJSONArray("rules").getJSONObject(0).getString("outboundTag"))
        }

        val patched = JSONObject(ConfigParser.patchFullConfig(full, socksPort = 31000, socksListenAddress = "127.0.0.1",
            routingProfile = null, enableMux = false, outboundInterfaceName = null, httpInboundPort = 0, localDnsPort = 0,
            dnsMode = "", dnsServers = emptyList(), fakeDnsEnabled = false, routeOnlyDnsEnabled = false,
            applyProfileRules = false, bypassLan = false, state = null, interfaceBindingEnabled = false,
            interfaceBindingMode = "", interfaceAddresses = emptyList()))
        val inbounds = patched.getJSONArray("inbounds")
        assertEquals(1, inbounds.length())
        assertEquals(31000, inbounds.getJSONObject(0).getInt("port"))
        assertNotNull(patched.optJSONObject("burstObservatory"))
    }
}
