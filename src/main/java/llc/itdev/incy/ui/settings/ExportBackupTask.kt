/*
 * Asks for a destination file on the IO dispatcher, then exports the backup there and reports
 * success or failure through showStatus, which receives the message and loading states.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.service.BackupService

internal suspend fun exportBackupTask(
    backupService: BackupService,
    strings: AppStrings,
    password: MutableState<String>,
    message: MutableState<String?>,
    loading: MutableState<Boolean>
) {
    val file = withContext(Dispatchers.IO) {
        chooseBackupFile(backupService, strings)
    } ?: return
    // An empty password becomes null, so exportTo gets null rather than "".
    val pw = password.value.takeIf(String::isNotEmpty)
    backupService.exportTo(file, pw).fold(
        onSuccess = { saved ->
            val text = strings.exportSuccessFormat().format(saved.absolutePath)
            showStatus(message, loading, text)
        },
        onFailure = {
            showStatus(message, loading, strings.exportFailedMessage(), true)
        }
    )
}
