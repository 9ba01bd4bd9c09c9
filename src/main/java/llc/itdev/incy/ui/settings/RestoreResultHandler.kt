/*
 * Runs the restore through restoreBackupTask and maps the resulting BackupResult onto the dialog's
 * shared Compose states.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.runtime.MutableState

import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.service.BackupMode
import llc.itdev.incy.service.BackupPayload
import llc.itdev.incy.service.BackupResult
import llc.itdev.incy.service.BackupService

internal suspend fun restoreResultHandler(
    strings: AppStrings,
    backupService: BackupService,
    filePath: String,
    password: String,
    passwordError: MutableState<String?>,
    showPasswordPrompt: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    pendingPayload: MutableState<BackupPayload?>,
    selectedRestoreMode: MutableState<BackupMode>,
    restoreError: MutableState<String?>,
    showRestoreError: MutableState<Boolean>
) {
    val result = restoreBackupTask(backupService, filePath, password)
    // On Success the password prompt closes, its error and loading are cleared, the payload is
    // held as pending, and the selected restore mode is reset to MERGE.
    when (result) {
        is BackupResult.Success -> {
            passwordError.value = null
            showPasswordPrompt.value = false
            loading.value = false
            pendingPayload.value = result.payload
            selectedRestoreMode.value = BackupMode.MERGE
        }
        // Unavailable and Failed clear loading. The prompt and error state are left as they were.
        BackupResult.Unavailable -> loading.value = false
        BackupResult.Failed -> loading.value = false
        // On Cancelled the prompt closes and its error clears, then the localized cancelled
        // message goes to showStatus with restoreError and showRestoreError; this branch does not
        // write loading itself.
        BackupResult.Cancelled -> {
            passwordError.value = null
            showPasswordPrompt.value = false
            showStatus(restoreError, showRestoreError, strings.cancelledMessage(), true)
        }
        else -> loading.value = false
    }
}
