/*
 * Formats elapsed milliseconds as hours:minutes:seconds, e.g. 3723000 gives 1:02:03.
 */
package llc.itdev.incy.util

/** Durations as `h:mm:ss`. */
object TimeFormatter {
    fun format(durationMs: Long): String {
        val s = durationMs / 1000
        return "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60)
    }
}
