/*
 * Bundles one config to ping with its prebuilt JSON and split flag.
 */
package llc.itdev.incy.viewmodel

import llc.itdev.incy.domain.model.VLESSConfig

data class PingJob(
    val originalId: String,
    val config: VLESSConfig,
    val xrayJson: String?,
    val isSplit: Boolean,
)
