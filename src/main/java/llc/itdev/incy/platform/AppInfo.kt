/*
 * Describes one installed application for the per-app proxy list; pid is another name for id.
 */
package llc.itdev.incy.platform

/** An installed application; [id] is its running process id, or -1 when it is not running. */
data class AppInfo(val id: Int, val name: String, val executablePath: String) {
    val pid: Int get() = id
}
