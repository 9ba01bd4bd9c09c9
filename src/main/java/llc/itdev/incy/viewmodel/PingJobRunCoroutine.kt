package llc.itdev.incy.viewmodel

import llc.itdev.incy.core.PingRunner

/**
 * Pings a job's endpoint through PingRunner and returns its Int result; split jobs pass null
 * instead of extraConfig.
 */
private suspend fun pingJobRun(job: PingJob, sampleCount: Int, mode: String, name: String, url: String): Int =
    PingRunner.ping(
        job.config.address,
        job.config.port,
        job.config.uuid,
        if (job.isSplit) null else job.config.extraConfig,
        sampleCount,
        mode,
        name,
        job.xrayJson,
        url,
    )
