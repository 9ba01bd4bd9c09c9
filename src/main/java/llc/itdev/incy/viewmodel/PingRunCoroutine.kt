package llc.itdev.incy.viewmodel

import llc.itdev.incy.core.PingRunner
import llc.itdev.incy.domain.model.VLESSConfig

// The runner's sixth parameter is left at its default value.
private suspend fun pingRun(config: VLESSConfig, index: Int, name: String, owner: VpnViewModel, tag: String): Int =
    PingRunner.ping(
        config.address,
        config.port,
        config.uuid,
        config.extraConfig,
        index,
        name = name,
        xrayJson = VpnViewModel.applyRemark(config, "incy"),
        url = tag,
    )
