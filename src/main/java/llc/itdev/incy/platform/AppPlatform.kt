/*
 * Gives the app's file locations under the user's home and holds the geo data folder the core
 * should use. Each folder getter builds a new File and creates the folder on every read.
 */
package llc.itdev.incy.platform

import java.io.File

/** Where the app keeps its files: a folder of its own under the user's home, created on demand. */
object AppPlatform {

    /**
     * Volatile, so a path set on one thread is seen by readers on other threads.
     */
    @Volatile
    private var geoPath: String? = null

    /** The app's folder, `~/.incy`. */
    val dataDir: File
        get() = File(System.getProperty("user.home"), ".incy").apply { mkdirs() }

    val cacheDir: File
        get() = File(dataDir, "cache").apply { mkdirs() }

    /** The app's own log (AppLog); the core logs to `logs/xray.log` beside it. */
    val logFile: File
        get() = File(cacheDir, "logs/app.log")

    /** Folder with geoip.dat / geosite.dat the core should use, or null for the default. */
    val activeProfileGeoPath: String?
        get() = geoPath

    fun getDatabaseFile(): File = File(dataDir, "incy.db")

    fun setActiveProfileGeoPath(path: String?) {
        geoPath = path
    }
}
