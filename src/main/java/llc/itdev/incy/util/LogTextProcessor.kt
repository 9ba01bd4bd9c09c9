/*
 * Cleans log text with regexes compiled once. Both functions drop terminal colour sequences and
 * control characters. sanitize also replaces vmess link bodies, link credentials before @ and
 * UUIDs with ***.
 */
package llc.itdev.incy.util

/** Cleans log text: [processLine] for a line on screen, [sanitize] for text that leaves the app. */
object LogTextProcessor {
    private val ansi = Regex("\u001B\\[[0-9;?]*[A-Za-z]")
    private val control = Regex("[\\x00-\\x08\\x0B-\\x1F\\x7F]")
    private val uuid = Regex("\\b[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}\\b")
    private val userInfo = Regex("\\b([a-zA-Z][a-zA-Z0-9+.-]*://)[^@\\s/]+@")
    private val vmess = Regex("\\bvmess://[A-Za-z0-9+/=_-]+")

    /** Removes colour codes and control characters (tabs become spaces). */
    fun processLine(line: String): String =
        control.replace(ansi.replace(line, "").replace('\t', ' '), "")

    /** Strips colour codes and control characters (keeps line breaks), masks ids and link credentials. */
    fun sanitize(text: String): String {
        // CRLF becomes LF first, because \r is itself a control character; a lone \r is dropped.
        var s = control.replace(ansi.replace(text.replace("\r\n", "\n"), ""), "")
        s = vmess.replace(s, "vmess://***")
        s = userInfo.replace(s) { it.groupValues[1] + "***@" }
        return uuid.replace(s, "***")
    }
}
