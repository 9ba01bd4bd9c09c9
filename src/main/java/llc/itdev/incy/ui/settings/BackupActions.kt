/*
 * Holds the backup export and import entry points for the settings screen. Both launch coroutines
 * in the caller's scope and report only through MutableState holders the UI owns. Export delegates
 * to exportBackupTask. Import picks a file in a Swing chooser on the IO dispatcher, runs
 * restoreBackupTask, and turns its BackupResult into either a pending MERGE restore awaiting
 * confirmation or a status message.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.runtime.MutableState
import javax.swing.JFileChooser
import javax.swing.filechooser.FileNameExtensionFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.service.BackupMode
import llc.itdev.incy.service.BackupPayload
import llc.itdev.incy.service.BackupResult
import llc.itdev.incy.service.BackupService

/** Decodes a backup file's text: a payload, a text that needs a password, or an unreadable one. */
internal suspend fun importBackupJson(
    json: String,
    service: BackupService,
    onNeedsPassword: (String) -> Unit,
    onPayload: (BackupPayload) -> Unit,
    onError: () -> Unit,
) = importFromText(json, service, onNeedsPassword, onPayload, onError)

/** Save action: asks for a file and writes the backup there, encrypted with the password in [text]. */
internal class OpenSaveDialogRef(
    private val scope: CoroutineScope,
    private val service: BackupService,
    private val strings: AppStrings,
    private val text: MutableState<String>,
    private val status: MutableState<String?>,
    private val busy: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Each call launches its own export in the given scope, so invoke returns at once.
        scope.launch { exportBackupTask(service, strings, text, status, busy) }
    }
}

/**
 * Asks for a backup file and reads it with the password in [importText]; a readable backup waits in
 * [pendingPayload] (mode MERGE) with [confirmFlag] raised, anything else shows in [statusText].
 */
internal fun openImportDialog(
    scope: CoroutineScope,
    strings: AppStrings,
    backupService: BackupService,
    importText: MutableState<String>,
    restoreLoading: MutableState<Boolean>,
    statusText: MutableState<String?>,
    confirmFlag: MutableState<Boolean>,
    pendingPayload: MutableState<BackupPayload?>,
    restoreMode: MutableState<BackupMode?>,
) {
    scope.launch {
        // showOpenDialog blocks until the dialog closes, so it runs on the IO dispatcher.
        val file = withContext(Dispatchers.IO) {
            val chooser = JFileChooser()
            chooser.dialogTitle = strings.importDialogTitle()
            chooser.fileFilter = FileNameExtensionFilter("JSON", "json")
            if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) chooser.selectedFile else null
        } ?: return@launch
        // Loading is raised only after a file was chosen.
        restoreLoading.value = true
        when (val result = restoreBackupTask(backupService, file.path, importText.value)) {
            is BackupResult.Success -> {
                pendingPayload.value = result.payload
                restoreMode.value = BackupMode.MERGE
                confirmFlag.value = true
                restoreLoading.value = false
            }
            // Both password outcomes and every other failure pass through showStatus together with
            // restoreLoading and the flag true.
            BackupResult.PasswordRequired -> showStatus(statusText, restoreLoading, strings.passwordHint(), true)
            BackupResult.WrongPassword -> showStatus(statusText, restoreLoading, strings.passwordError(), true)
            else -> showStatus(statusText, restoreLoading, strings.backupReadError(), true)
        }
    }
}
