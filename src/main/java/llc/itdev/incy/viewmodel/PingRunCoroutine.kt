package llc.itdev.incy.viewmodel

import llc.itdev.incy.core.PingRunner
import llc.itdev.incy.domain.model.VLESSConfig

// The runner's sixth parameter is left at its default value.
private suspend fun pingRun(config: VLESSConfig, sampleCount: Int, name: String, owner: VpnViewModel, url: String): Int =
    PingRunner.ping(
        config.address,
        config.port,
        config.uuid,
        config.extraConfig,
        sampleCount,
        name = name,
        xrayJson = VpnViewModel.xrayJsonFor(config, "incy"),
        url = url,
    )
