/*
 * Test helpers: a JUnit rule that swaps user.home for a temporary folder and restores it, a
 * free-port finder, and a thread that answers the next Swing file chooser.
 */
package llc.itdev.incy

import java.awt.Container
import java.awt.Window
import java.io.File
import java.nio.file.Files
import javax.swing.JFileChooser
import javax.swing.SwingUtilities
import kotlin.concurrent.thread
import org.junit.rules.ExternalResource

/** A fresh temporary `user.home` for each test (left in place afterwards) and the stand-in core as `xray.path`. */
class TempHome(private val core: Boolean = true) : ExternalResource() {
    lateinit var dir: File
    private var old: String? = null

    override fun before() {
        old = System.getProperty("user.home")
        dir = Files.createTempDirectory("incy-home").toFile()
        System.setProperty("user.home", dir.absolutePath)
        if (core) System.setProperty("xray.path", File("stubs/xray/xray").absolutePath)
    }

    override fun after() {
        System.clearProperty("xray.path")
        // xray.path is cleared even when core was false; before always sets old.
        System.setProperty("user.home", old!!)
    }

    /** Writes the app's settings file before a PreferencesManager reads it. */
    fun settings(vararg lines: String) =
        File(dir, ".incy/preferences.properties").apply { parentFile.mkdirs(); writeText(lines.joinToString("\n")) }
}

/**
 * Returns a port that was free when the socket bound to port 0; the socket is closed before the
 * port is returned.
 */
fun freePort(): Int = java.net.ServerSocket(0).use { it.localPort }

/** Answers the next file dialog that opens (save or open) with [file]. */
fun chooseFile(file: File) = thread(isDaemon = true) {
    fun chooser(c: Container): JFileChooser? = c as? JFileChooser ?: c.components.filterIsInstance<Container>().firstNotNullOfOrNull(::chooser)
    // Polls every 50 ms up to 200 times, about 10 s, searching each showing window's component
    // tree for a JFileChooser. The approval runs on the Swing thread, and if no chooser appears
    // the thread just ends.
    repeat(200) {
        Window.getWindows().filter { it.isShowing }.firstNotNullOfOrNull(::chooser)?.let { c ->
            SwingUtilities.invokeLater { c.selectedFile = file; c.approveSelection() }
            return@thread
        }
        Thread.sleep(50)
    }
}
