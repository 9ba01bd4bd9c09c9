/*
 * Same delegation as lookupConfig: the owner's prepareConfig result is returned as is, with
 * nothing added.
 */
package llc.itdev.incy.viewmodel

import llc.itdev.incy.domain.model.ConnectionMode
import llc.itdev.incy.domain.model.CoreConfig
import llc.itdev.incy.domain.model.VLESSConfig

private suspend fun resolveConfig(owner: VpnViewModel, config: VLESSConfig): Triple<String, ConnectionMode, CoreConfig> = owner.prepareConfig(config)
