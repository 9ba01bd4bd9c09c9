package llc.itdev.incy.viewmodel

import llc.itdev.incy.core.PingRunner

/**
 * A split job passes null in place of extraConfig; the other values are passed through in order.
 */
private suspend fun pingJobRun(job: PingJob, index: Int, total: String, loterie: String, speed: String): Int =
    PingRunner.ping(
        job.config.address,
        job.config.port,
        job.config.uuid,
        if (job.isSplit) null else job.config.extraConfig,
        index,
        total,
        loterie,
        job.xrayJson,
        speed,
    )
