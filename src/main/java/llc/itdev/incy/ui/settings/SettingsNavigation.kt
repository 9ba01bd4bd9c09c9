/*
 * Plain navigation and settings values: enums that name the settings pages and sections, a setter
 * for the selected section, and the update intervals for a subscription with their labels and
 * their length in milliseconds.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.runtime.MutableState

/** Pages reached from the settings rows and from the reset dialog's sections. */
enum class SettingsSection {
    THEME, PROVIDER_THEMES, USER_SETTINGS, TRAFFIC_STATS, DELETE_SERVERS, FULL_RESET,
    NETWORK, ROUTING_PROFILES, TUNNEL_LOGS, ROUTING, PER_APP_PROXY, LANGUAGE, APP_ICON
}

/** Pages of the links section at the bottom of Settings. */
enum class SettingsLink { URL_SCHEMES, BACKUP, ABOUT }

/** Pages opened by the main Settings rows. */
enum class SettingsAction { ADVANCED, CONNECTION, TUNNEL, TUNNEL_LOGS, PING, STATISTICS }

/**
 * Another name for SettingsAction, not a separate type.
 */
typealias SettingsPage = SettingsAction

fun MutableState<SettingsSection>.selectPage(section: SettingsSection) {
    value = section
}

/** Update intervals offered by a subscription's settings; [duration] is in milliseconds. */
enum class SettingsMenuState(private val minutes: Long, private val text: String) {
    INTERVAL_30_MIN(30, "30 min"),
    INTERVAL_1_HOUR(60, "1 h"),
    INTERVAL_2_HOURS(120, "2 h"),
    INTERVAL_6_HOURS(360, "6 h"),
    INTERVAL_12_HOURS(720, "12 h"),
    INTERVAL_24_HOURS(1440, "24 h");

    fun label(): String = text
    /**
     * Minutes to milliseconds, e.g. INTERVAL_30_MIN gives 30 × 60_000 = 1_800_000; SettingsDialog
     * matches this against a subscription's notifyAt.
     */
    fun duration(): Long = minutes * 60_000L
}
