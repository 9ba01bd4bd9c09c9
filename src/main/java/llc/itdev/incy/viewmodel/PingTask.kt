/*
 * Wraps a single TCP ping as a callable suspend job that takes no permit and stores nothing,
 * leaving the latency for its caller.
 */
package llc.itdev.incy.viewmodel

import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.util.NetworkUtils

// Pings a single config without a pre-resolved IP and returns its latency.
internal class PingTask(
    private val cfg: VLESSConfig,
    private val attempts: Int,
    private val connectionIp: String,
    private val owner: ServersViewModel,
    private val configId: String
) {
    /**
     * A null from tcpPing, meaning no latency, is returned unchanged, and the final-IP argument
     * keeps its default.
     */
    suspend operator fun invoke(): Int? =
        NetworkUtils.tcpPing(
            cfg.address, cfg.port, cfg.network, cfg.security, attempts,
            connectionIp = connectionIp,
            link = owner.resolveLinkFor(cfg, connectionIp),
            configId = configId
        )
}
