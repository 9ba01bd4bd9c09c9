/*
 * Appends log lines to a single file. Each call is dropped if its level ranks below LogFilter's
 * current level. Otherwise it is formatted with a millisecond timestamp, level label and tag, then
 * appended while holding this object's lock, so lines from concurrent callers never interleave.
 * Any exception while writing is swallowed, so logging never throws back into the caller.
 */
package llc.itdev.incy.service

import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import llc.itdev.incy.platform.AppPlatform
import llc.itdev.incy.service.LogFilter.LogLevel

/** The app's own log: timestamped lines appended to [AppPlatform.logFile], filtered by [LogFilter]. */
object AppLog {
    private val stamp = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss.SSS")

    fun i(tag: String, msg: String) = write(LogLevel.INFO, tag, msg)
    fun w(tag: String, msg: String) = write(LogLevel.WARNING, tag, msg)
    fun e(tag: String, msg: String) = write(LogLevel.ERROR, tag, msg)
    /**
     * info and warn are aliases for i and w and behave the same way.
     */
    fun info(tag: String, msg: String) = i(tag, msg)
    fun warn(tag: String, msg: String) = w(tag, msg)

    private fun write(level: LogLevel, tag: String, msg: String) {
        // A message passes only when its level's ordinal is at least the filter's, so LogLevel's
        // declaration order is the severity order.
        if (level.ordinal < LogFilter.level.ordinal) return
        val line = "${LocalDateTime.now().format(stamp)} [${level.label}] $tag: $msg\n"
        try {
            synchronized(this) {
                val file: File = AppPlatform.logFile
                // The parent directories are created on every write, so logging works even before
                // the log directory exists.
                file.parentFile?.mkdirs()
                file.appendText(line)
            }
        } catch (_: Exception) {}
    }
}
