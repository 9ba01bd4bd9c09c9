/*
 * Holds one process-wide log level that any thread can set and read. It also empties the app log
 * file while holding the AppLog object's monitor.
 */
package llc.itdev.incy.service

import llc.itdev.incy.platform.AppPlatform

/** The log level the app (and, through its config, the core) writes at. */
object LogFilter {

    /** Ordered from most to least verbose: a line is written when its level is at or above the set one. */
    enum class LogLevel(val label: String, val code: String) {
        DEBUG("Debug", "debug"),
        INFO("Info", "info"),
        WARNING("Warning", "warning"),
        ERROR("Error", "error"),
        NONE("None", "none");

        fun label(): String = label
        fun code(): String = code

        /**
         * Matching trims the input and ignores case, so " Info " and "INFO" both give INFO, while
         * an empty or unknown string gives WARNING.
         */
        companion object {
            /** A stored code ("warning") or name; anything else falls back to WARNING, the default. */
            fun fromString(s: String): LogLevel =
                entries.firstOrNull { it.code.equals(s.trim(), ignoreCase = true) || it.name.equals(s.trim(), ignoreCase = true) }
                    ?: WARNING
        }
    }

    /**
     * Volatile so that a level set on one thread is seen by readers on others. Writes go through
     * setLevel because the setter is private.
     */
    @Volatile
    var level: LogLevel = LogLevel.WARNING
        private set

    fun setLevel(level: LogLevel) {
        this.level = level
    }

    /** The app's log file. */
    object LogService {
        fun clear() {
            val file = AppPlatform.logFile
            // Only an existing file is emptied. When the file is missing, none is created.
            synchronized(AppLog) { if (file.exists()) file.writeText("") }
        }
    }
}
