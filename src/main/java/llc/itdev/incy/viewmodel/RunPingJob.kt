package llc.itdev.incy.viewmodel

import llc.itdev.incy.core.PingRunner

/** Latency in ms of one probe of a latency test (best of [sampleCount]), -1 on failure; a split probe runs its leaf JSON. */
suspend fun runPingJob(job: PingJob, sampleCount: Int, displayName: String, mode: String, url: String): Int =
    PingRunner.ping(
        job.config.address, job.config.port, job.config.uuid, if (job.isSplit) null else job.config.extraConfig,
        sampleCount, mode, name = displayName, xrayJson = job.xrayJson, url = url,
    )
