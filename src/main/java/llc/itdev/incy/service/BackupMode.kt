package llc.itdev.incy.service

/** How a restore meets the data already there: MERGE adds and updates, REPLACE drops what the backup lacks. */
enum class BackupMode { MERGE, REPLACE }
