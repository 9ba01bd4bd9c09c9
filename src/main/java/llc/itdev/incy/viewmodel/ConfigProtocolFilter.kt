package llc.itdev.incy.viewmodel

import llc.itdev.incy.domain.model.ProxyProtocol
import llc.itdev.incy.domain.model.VLESSConfig
import llc.itdev.incy.util.ConfigListUtils
import llc.itdev.incy.util.ConfigSelector

// Filters configs by query and optional protocol, then sorts them by the given mode.
internal object ConfigProtocolFilter {

    /**
     * Query filtering runs first, then the optional protocol filter, and sorting runs last on the
     * reduced list.
     */
    operator fun invoke(
        configs: List<VLESSConfig>,
        sortMode: String,
        query: String,
        filterProtocol: ProxyProtocol?
    ): List<VLESSConfig> {
        val base = ConfigListUtils.filter(configs, query)
        // A null protocol means no protocol filtering.
        val filtered = if (filterProtocol != null) base.filter { it.protocol == filterProtocol } else base
        return ConfigSelector.sort(filtered, sortMode)
    }
}
