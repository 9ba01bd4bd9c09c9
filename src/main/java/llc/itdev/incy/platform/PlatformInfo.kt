/*
 * Tells the operating system from the os.name property, which is read once and lower-cased. Also
 * offers two system helpers: narrowing a file's permissions on Windows and picking an active
 * network interface.
 */
package llc.itdev.incy.platform

import java.net.NetworkInterface

object PlatformInfo {

    private val osName: String = System.getProperty("os.name").orEmpty().lowercase()

    fun isWindows(): Boolean = osName.startsWith("windows")

    fun isMac(): Boolean = osName.startsWith("mac")

    fun isLinux(): Boolean = osName.contains("linux")

    /** Leaves only the current user with access to [path] (Windows only; elsewhere a no-op). */
    fun restrictWindowsPermissions(path: String) {
        if (!isWindows()) return
        val user = System.getProperty("user.name")
        // Removes inherited entries and grants the current user full access. The output is read to
        // the end before waiting, so a full output pipe does not stall the process.
        ProcessBuilder("icacls", path, "/inheritance:r", "/grant:r", "$user:F")
            .redirectErrorStream(true).start().apply { inputStream.readBytes(); waitFor() }
    }

    /** Name of the first interface that is up, not loopback and has an address. */
    fun detectActiveNetworkInterface(): String? = try {
        // Interfaces are checked in the order the system lists them, and any exception gives null.
        NetworkInterface.getNetworkInterfaces().toList().firstOrNull {
            it.isUp && !it.isLoopback && it.inetAddresses.hasMoreElements()
        }?.name
    } catch (_: Exception) {
        null
    }
}
