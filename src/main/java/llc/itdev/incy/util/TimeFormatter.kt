package llc.itdev.incy.util

/** Durations as shown on the screens. */
object TimeFormatter {
    /** [durationMs] as hours:minutes:seconds, e.g. 3_723_000 gives "01:02:03"; negative counts as zero. */
    fun format(durationMs: Long): String {
        val s = durationMs.coerceAtLeast(0) / 1000
        return "%02d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60)
    }
}
