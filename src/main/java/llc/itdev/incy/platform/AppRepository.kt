/*
 * Lists installed applications: app bundles on macOS, desktop entries on Linux (or the executables
 * on PATH when there are none), and nothing on other systems. Every read of installedApps scans
 * the disk again, drops duplicates by path and sorts by name, ignoring case. Every entry has pid
 * -1.
 */
package llc.itdev.incy.platform

import java.io.File

/** Applications installed on this machine, for the per-app proxy list. */
object AppRepository {

    val installedApps: List<AppInfo>
        get() = when {
            // listFiles gives null for a folder that cannot be read, hence orEmpty.
            PlatformInfo.isMac() -> File("/Applications").listFiles { f -> f.name.endsWith(".app") }.orEmpty()
                .map { AppInfo(-1, it.name.removeSuffix(".app"), it.absolutePath) }
            PlatformInfo.isLinux() -> linuxApps()
            else -> emptyList()
        }.distinctBy { it.executablePath }.sortedBy { it.name.lowercase() }

    private fun linuxApps(): List<AppInfo> {
        val desktop = File("/usr/share/applications").listFiles { f -> f.name.endsWith(".desktop") }.orEmpty()
        // PATH is scanned only when no desktop files exist at all.
        if (desktop.isEmpty()) return pathExecutables()
        // Only lines of the [Desktop Entry] section count, up to the next section header. Entries
        // with NoDisplay=true, with no Name or Exec, or whose command does not resolve are
        // skipped.
        return desktop.mapNotNull { file ->
            val lines = file.readLines().dropWhile { it.trim() != "[Desktop Entry]" }
                .drop(1).takeWhile { !it.startsWith("[") }
            fun value(key: String) = lines.firstOrNull { it.startsWith("$key=") }?.substringAfter('=')?.trim()
            if (value("NoDisplay") == "true") return@mapNotNull null
            val name = value("Name") ?: return@mapNotNull null
            // Skips environment settings and the env wrapper and strips quotes, so Exec=env A=1
            // "app" %U gives app.
            val command = value("Exec")?.split(' ')?.firstOrNull { it.isNotBlank() && '=' !in it && it != "env" }
                ?.trim('"') ?: return@mapNotNull null
            AppInfo(-1, name, resolve(command) ?: return@mapNotNull null)
        }
    }

    private fun pathDirs(): List<File> =
        System.getenv("PATH").orEmpty().split(File.pathSeparator).filter { it.isNotBlank() }.map(::File)

    /**
     * An absolute path must itself be executable. A bare name is looked up in PATH order, and the
     * first executable match wins.
     */
    private fun resolve(command: String): String? =
        if (command.startsWith("/")) command.takeIf { File(it).canExecute() }
        else pathDirs().map { File(it, command) }.firstOrNull { it.canExecute() }?.absolutePath

    private fun pathExecutables(): List<AppInfo> = pathDirs().flatMap { dir ->
        dir.listFiles { f -> f.isFile && f.canExecute() }.orEmpty().map { AppInfo(-1, it.name, it.absolutePath) }
    }
}
