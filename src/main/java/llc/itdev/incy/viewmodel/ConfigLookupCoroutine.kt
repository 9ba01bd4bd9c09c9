/*
 * Passes a VLESS config to the owner's prepareConfig and returns its string, mode and core-config
 * triple unchanged.
 */
package llc.itdev.incy.viewmodel

import llc.itdev.incy.domain.model.ConnectionMode
import llc.itdev.incy.domain.model.CoreConfig
import llc.itdev.incy.domain.model.VLESSConfig

private suspend fun lookupConfig(owner: VpnViewModel, config: VLESSConfig): Triple<String, ConnectionMode, CoreConfig> = owner.prepareConfig(config)
