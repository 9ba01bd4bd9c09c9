/*
 * Holds one decoded backup: where it came from, plus the sections that restore writes back. The
 * accessor functions return the header fields and the size of each section.
 */
package llc.itdev.incy.service

import llc.itdev.incy.domain.model.RoutingProfile
import llc.itdev.incy.domain.model.Subscription
import llc.itdev.incy.domain.model.VLESSConfig

/** The content of one backup; [createdAt] is ISO-8601, [settings] the preferences file's entries. */
class BackupPayload(
    val createdAt: String,
    val originName: String,
    val originDetails: String,
    val subscriptions: List<Subscription>,
    val servers: List<VLESSConfig>,
    val routes: List<RoutingProfile>,
    val favorites: Set<String>,
    val settings: Map<String, String>,
) {
    /**
     * These functions can share the property names because the property getters compile to
     * getCreatedAt and similar names, so the two never clash.
     */
    fun createdAt(): String = createdAt
    fun originName(): String = originName
    fun originDetails(): String = originDetails
    fun subscriptionCount(): Int = subscriptions.size
    fun serverCount(): Int = servers.size
    fun routeCount(): Int = routes.size
    fun favoriteCount(): Int = favorites.size
    fun settingCount(): Int = settings.size
}
