/*
 * Models how traffic reaches the core, the tunnel's state and the session's traffic counters.
 * ConnectionMode is read back from stored text. ConnectionState is a fixed set of singletons
 * compared by identity, and the upper-case aliases return those same singletons.
 */
package llc.itdev.incy.domain.model

/** How traffic reaches the core: a TUN device, the system proxy, or only the local proxy ports. */
enum class ConnectionMode(val value: String) {
    TUN("tun"),
    SYSTEM_PROXY("system_proxy"),
    PROXY_ONLY("proxy_only");

    /**
     * Matching ignores case and accepts either the value or the enum name, so "tun", "TUN" and
     * "Tun" all give TUN. Null gives SYSTEM_PROXY.
     */
    companion object {
        /** Reads a stored mode by value or name; anything else is the system proxy. */
        fun fromValue(value: String?): ConnectionMode =
            entries.firstOrNull { it.value.equals(value, true) || it.name.equals(value, true) } ?: SYSTEM_PROXY
    }
}

/**
 * State of the tunnel. The upper-case names are the same states as the objects:
 * [DISCONNECTED] and [OTHER] are [Idle], [ERROR] is [Error], [CONNECTED] is [Connected].
 */
sealed class ConnectionState {
    data object Idle : ConnectionState()
    data object Connecting : ConnectionState()
    data object Connected : ConnectionState()
    data object Error : ConnectionState()

    /**
     * Only Connected counts; Connecting is not connected.
     */
    val isConnected: Boolean get() = this === Connected

    // Getters: a stored value would be read while the first-used object is still initialising (null).
    companion object {
        val CONNECTED: ConnectionState get() = Connected
        /**
         * DISCONNECTED and OTHER both return Idle, so a state set through either alias compares
         * equal to both.
         */
        val DISCONNECTED: ConnectionState get() = Idle
        val ERROR: ConnectionState get() = Error
        val OTHER: ConnectionState get() = Idle
    }
}

/** Traffic of the current session: totals in bytes, speeds in bytes per second. */
data class ConnectionStats(
    val uploadBytes: Long = 0,
    val downloadBytes: Long = 0,
    val uploadSpeed: Long = 0,
    val downloadSpeed: Long = 0,
)
