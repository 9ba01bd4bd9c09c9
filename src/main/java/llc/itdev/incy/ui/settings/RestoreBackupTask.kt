/*
 * Runs restoreBackup on the IO dispatcher and returns its BackupResult unchanged, passing null
 * instead of an empty password.
 */
package llc.itdev.incy.ui.settings

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import llc.itdev.incy.service.BackupResult
import llc.itdev.incy.service.BackupService

internal suspend fun restoreBackupTask(
    backupService: BackupService,
    filePath: String,
    password: String
): BackupResult {
    return withContext(Dispatchers.IO) {
        backupService.restoreBackup(filePath, password.takeIf(String::isNotEmpty))
    }
}
