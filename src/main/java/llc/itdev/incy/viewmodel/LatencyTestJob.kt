/*
 * Measures latency for each config and saves the results through the owner's repository. A config
 * whose JSON holds an observatory section in a burst mode is split into leaf configs, each probed
 * on its own. All probes run as async children of the caller's scope, limited by a shared
 * semaphore and a per-probe timeout. Single results are saved at once; split results are merged
 * per config under the owner's mutex and saved together after every probe finishes.
 */
package llc.itdev.incy.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import llc.itdev.incy.core.PingRunner
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.service.ConfigParser

internal class LatencyTestJob(
    val configs: List<VLESSConfig>,
    val mode: String,
    val owner: VpnViewModel,
    val timeoutMs: Int,
    val concurrency: Int,
    val url: String,
) {
    private class ProbeLatencyJob(
        private val semaphore: Semaphore,
        private val nameOverrides: Map<String, String>,
        private val target: PingJob,
        private val timeoutMs: Long,
        private val bestDelays: MutableMap<String, Int>,
        private val owner: VpnViewModel,
        private val sampleCount: Int,
        private val mode: String,
        private val url: String,
    ) {
        suspend fun run() {
            // Acquiring outside the try means release only runs after a permit is actually held.
            semaphore.acquire()
            try {
                val displayName = nameOverrides[target.config.name] ?: target.config.name
                val delay = withTimeoutOrNull(timeoutMs) {
                    runPingJob(target, sampleCount, displayName, mode, url)
                } ?: -1
                if (target.isSplit) owner.mutex.withLock {
                    // Keep the best positive delay among the split entries of one config
                    val cur = bestDelays[target.originalId]
                    // For example, cur -1 and delay 120 stores 120, while cur 80 and delay 120
                    // keeps 80.
                    val shouldPersist = delay > 0 && (cur == null || cur < 0 || delay < cur)
                    when {
                        shouldPersist -> bestDelays[target.originalId] = delay
                        // The first result is stored even when it is -1, so a config whose leaves
                        // all fail is still saved and cleared from testingIds.
                        cur == null -> bestDelays[target.originalId] = delay
                    }
                } else {
                    owner.configRepository.saveLatencies(listOf(target.originalId to delay))
                    owner.mutex.withLock { owner.testingIds.value -= (setOf(target.originalId)) }
                }
            } finally {
                semaphore.release()
            }
        }
    }

    suspend fun CoroutineScope.run() {
        val nameOverrides = PingRunner.buildNameOverrides(configs.map { it.name })
        // Splitting applies only in these modes; other modes probe the whole config.
        val isBurstMode = mode in listOf("proxy_get", "proxy_head", "incy")

        val bestDelays = mutableMapOf<String, Int>() // originalId -> bestDelay

        val jobs = buildList {
            configs.forEach { config ->
                val json = config.jsonConfig
                val isBurstConfig = isBurstMode && json != null &&
                    (json.contains("burstObservatory") || json.contains("\"observatory\""))

                if (isBurstConfig) {
                    ConfigParser.splitLeaves(json).forEach { leafJson ->
                        add(PingJob(config.id, config, leafJson, true))
                    }
                } else {
                    add(PingJob(config.id, config, VpnViewModel.xrayJsonFor(config, mode), false))
                }
            }
        }

        // A timeout of 8000 becomes 5000, while 3000 stays 3000.
        val perProbeTimeout = timeoutMs.toLong().coerceAtMost(5000L)
        val semaphore = Semaphore(concurrency)

        val deferreds = jobs.map { job ->
            async {
                ProbeLatencyJob(
                    semaphore = semaphore,
                    nameOverrides = nameOverrides,
                    target = job,
                    timeoutMs = perProbeTimeout,
                    bestDelays = bestDelays,
                    owner = owner,
                    sampleCount = owner.preferences.pingCount.flow.value,
                    mode = mode,
                    url = url,
                ).run()
            }
        }

        // Every probe must finish before bestDelays is read, or best values could be lost.
        deferreds.forEach { it.await() }

        // Empty means no config was split, and unsplit results are already saved.
        if (bestDelays.isEmpty()) return

        owner.configRepository.saveLatencies(bestDelays.map { (id, delay) -> id to delay })

        owner.mutex.withLock { owner.testingIds.value -= (bestDelays.keys) }
    }
}
