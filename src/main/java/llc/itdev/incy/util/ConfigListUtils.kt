/*
 * Filters config lists by a case-insensitive name match and sorts them; sortedBy is stable, so
 * under "ping" all untested or failed configs keep their stored order at the end.
 */
package llc.itdev.incy.util

import llc.itdev.incy.domain.model.VLESSConfig

object ConfigListUtils {
    /** The configs whose name contains [query] (any case); a blank query keeps them all. */
    fun filter(configs: List<VLESSConfig>, query: String): List<VLESSConfig> =
        if (query.isBlank()) configs else configs.filter { it.name.contains(query.trim(), ignoreCase = true) }
}

object ConfigSelector {
    /**
     * Orders configs by [sortMode]: "name" alphabetically, "ping" by latency (untested and failed
     * last); anything else ("time", the default) keeps the stored order.
     */
    fun sort(configs: List<VLESSConfig>, sortMode: String): List<VLESSConfig> = when (sortMode) {
        "name" -> configs.sortedBy { it.name.lowercase() }
        "ping" -> configs.sortedBy { it.pingMs?.takeIf { ms -> ms >= 0 } ?: Int.MAX_VALUE }
        else -> configs
    }
}
