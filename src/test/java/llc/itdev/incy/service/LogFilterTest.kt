package llc.itdev.incy.service

import java.io.File
import java.nio.file.Files
import llc.itdev.incy.platform.AppPlatform
import llc.itdev.incy.service.LogFilter.LogLevel
import llc.itdev.incy.util.LogTextProcessor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class LogFilterTest {
    private lateinit var home: File
    private var oldHome: String? = null

    @Before
    fun setUp() {
        oldHome = System.getProperty("user.home")
        home = Files.createTempDirectory("incy-home").toFile()
        System.setProperty("user.home", home.absolutePath)
    }

    @After
    fun tearDown() {
        LogFilter.setLevel(LogLevel.WARNING)
        System.setProperty("user.home", oldHome!!)
    }

    @Test
    fun linesBelowTheLevelAreNotWritten() {
        LogFilter.setLevel(LogLevel.fromString("error"))
        AppLog.w("VpnVM", "geo download failed")
        AppLog.e("VpnVM", "connect() failed")
        val text = AppPlatform.logFile.readText()
        assertFalse(text.contains("geo download"))
        assertTrue(text.contains("[Error] VpnVM: connect() failed"))
        LogFilter.setLevel(LogLevel.NONE)
        AppLog.e("VpnVM", "hidden")
        assertFalse(AppPlatform.logFile.readText().contains("hidden"))
        LogFilter.LogService.clear()
        assertEquals("", AppPlatform.logFile.readText())
    }

    @Test
    fun sanitizeMasksIdsAndLinkCredentials() {
        val id = "1b2c3d4e-5f60-4a7b-8c9d-0e1f2a3b4c5d"
        val out = LogTextProcessor.sanitize(
            "\u001B[31mvless://$id@host.example:443?type=tcp#x\u001B[0m\nuser $id\r\nproxy http://bob:secret@10.0.0.1:8080"
        )
        assertFalse(out.contains(id) || out.contains("secret") || out.contains("\u001B"))
        assertTrue(out.contains("vless://***@host.example:443") && out.contains("http://***@10.0.0.1:8080"))
        assertEquals(3, out.lines().size)
        assertEquals("[Info] ok", LogTextProcessor.processLine("\u001B[32m[Info]\u0007 ok\u001B[0m"))
    }
}
