/*
 * Reports the app version, and locates and queries the Xray core executable; an explicit path
 * setting always wins over the PATH search.
 */
package llc.itdev.incy.core

import java.io.File
import java.util.concurrent.TimeUnit
import llc.itdev.incy.platform.PlatformInfo

/** The app's version and the Xray core it runs: found on PATH, or at `-Dxray.path` / `XRAY_PATH`. */
object IncyCore {
    private const val VERSION = "3.3.9"

    fun getVersion(): String = VERSION

    /** Version word of the first line of `xray version` ("Xray 1.8.24 (...)" gives "1.8.24"). */
    fun getXrayVersion(): String {
        // stderr is merged into stdout, so an error message is read as the first line instead of
        // being lost.
        val p = ProcessBuilder(xrayExecutable().absolutePath, "version").redirectErrorStream(true).start()
        val first = p.inputStream.bufferedReader().use { it.readLine() }.orEmpty()
        // The first line is read before waiting, and a core still running after five seconds is
        // killed.
        if (!p.waitFor(5, TimeUnit.SECONDS)) p.destroyForcibly()
        return first.trim().split(Regex("\\s+")).getOrNull(1) ?: error("No version from the core")
    }

    /** The core executable; throws when there is none. */
    fun xrayExecutable(): File {
        (System.getProperty("xray.path") ?: System.getenv("XRAY_PATH"))?.takeIf { it.isNotBlank() }?.let {
            // A configured path that is not executable throws; there is no fallback to PATH.
            return File(it).takeIf { f -> f.canExecute() } ?: error("Xray core not found at $it")
        }
        return findOnPath(if (PlatformInfo.isWindows()) "xray.exe" else "xray") ?: error("Xray core not found on PATH")
    }

    /**
     * PATH entries are tried in order and the first executable regular file wins; an unset PATH
     * gives null.
     */
    fun findOnPath(name: String): File? = System.getenv("PATH").orEmpty().split(File.pathSeparator)
        .filter { it.isNotBlank() }.map { File(it, name) }.firstOrNull { it.isFile && it.canExecute() }
}
