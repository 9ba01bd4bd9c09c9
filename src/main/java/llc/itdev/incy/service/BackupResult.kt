/*
 * Each ending of decoding or reading a backup is its own case, so callers can branch with an
 * exhaustive when.
 */
package llc.itdev.incy.service

/** What reading a backup gave. */
sealed class BackupResult {
    class Success(val payload: BackupPayload) : BackupResult()
    /** The backup is encrypted and no password was given. */
    object PasswordRequired : BackupResult()
    object WrongPassword : BackupResult()
    /** Not a backup, or a damaged one. */
    object Invalid : BackupResult()
    object Unavailable : BackupResult()
    /** The backup file could not be read. */
    object Failed : BackupResult()
    object Cancelled : BackupResult()
}
