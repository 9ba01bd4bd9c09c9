/*
 * Runs one latency probe as a callable suspend job, limited by a shared Semaphore. It writes the
 * result to both the caller's map and the owner's repository, then clears the pinging flag.
 */
package llc.itdev.incy.viewmodel

import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.util.NetworkUtils

// Pings a config under the semaphore, stores its latency and removes it from the in-progress set.
internal class ConfigPingJob(
    private val cfg: VLESSConfig,
    private val sem: Semaphore,
    private val resolvedIps: Map<String, String>,
    private val attempts: Int,
    private val connectionIp: String,
    private val owner: ServersViewModel,
    private val configId: String,
    private val pingResults: MutableMap<String, Int>
) {
    suspend operator fun invoke() {
        sem.withPermit {
            // Uses the pre-resolved IP for the address when there is one; otherwise the address
            // itself is passed as the final IP.
            val finalIp = resolvedIps[cfg.address] ?: cfg.address
            val latency = NetworkUtils.tcpPing(cfg.address, cfg.port, cfg.network, cfg.security, attempts, finalIp, connectionIp, owner.resolveLinkFor(cfg, connectionIp), configId)
            // A failed ping (null) is recorded as -1, both here and in the repository.
            pingResults[cfg.id] = latency ?: -1
            owner.configRepo.updateLatency(cfg.id, latency ?: -1)
            // Reading and rewriting the set happen under the owner's mutex, so parallel jobs don't
            // overwrite each other's removals.
            owner.mutex.withLock {
                owner.pingingIdsFlow.value = owner.pingingIdsFlow.value - cfg.id
            }
        }
    }
}
