/*
 * Builds the backup list item: it reads the shared text and dialog state, wraps each user action
 * in a callback remembered across recompositions, and hands them all to ExportCard. The import and
 * copy callbacks launch coroutines on the given scope, call BackupService and write the outcome
 * back into the shared MutableState fields (the status message, the busy flag and the pending
 * text), so other composables reading those states see the results. Picking a file and toggling
 * the dialog change state synchronously, with no coroutine.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.service.BackupService

/**
 * The composable item content of the backup list: the backup text, its dialog toggle
 * and the three backup actions, laid out by ExportCard.
 */
internal class BackupActionsLambda(
    private val scope: CoroutineScope,
    private val strings: AppStrings,
    private val backupService: BackupService,
    private val importText: MutableState<String>,
    private val pendingText: MutableState<String?>,
    private val dialogFlag: MutableState<Boolean>,
    private val statusText: MutableState<String?>,
    private val busyFlag: MutableState<Boolean>,
    private val confirmFlag: MutableState<Boolean>
) {

    @Composable
    operator fun LazyItemScope.invoke() {
        // Reading the state values here subscribes this item to them, so it recomposes when the
        // text or the dialog flag changes.
        val importTextNonNull = importText.value
        // Remembered with no keys, so one lambda instance is kept across recompositions; it writes
        // through the fields of this instance.
        val importFilePicker = remember {
            { picked: String -> applyPickedText(importText, pendingText, picked) }
        }
        val dialogVisible = dialogFlag.value
        val importConfirmed = remember { { toggleFlag(dialogFlag) } }
        // Keyed only on scope, strings and backupService; the MutableState objects are not keys,
        // so the same holders stay captured as long as those three keys are unchanged.
        val saveBackup = remember(scope, strings, backupService) {
            OpenSaveDialogRef(scope, backupService, strings, importText, statusText, busyFlag)
        }
        val importBackup = remember(scope, backupService, strings) {
            { launchImport(scope, backupService, strings, importText, pendingText, confirmFlag, statusText, busyFlag) }
        }
        val copyBackup = remember(scope, backupService, strings) {
            { launchCopy(scope, backupService, strings, importText, pendingText, statusText, busyFlag) }
        }

        ExportCard(
            importTextNonNull,
            importFilePicker,
            dialogVisible,
            importConfirmed,
            saveBackup,
            importBackup,
            copyBackup
        )
    }

    /**
     * A newly picked text replaces the buffer and drops any previously stored pending text.
     */
    private fun applyPickedText(
        importBuffer: MutableState<String>,
        pendingBuffer: MutableState<String?>,
        picked: String
    ) {
        importBuffer.value = picked
        pendingBuffer.value = null
    }

    private fun toggleFlag(flag: MutableState<Boolean>) {
        flag.value = !flag.value
    }

    private fun launchImport(
        scope: CoroutineScope,
        backupService: BackupService,
        strings: AppStrings,
        importBuffer: MutableState<String>,
        pendingBuffer: MutableState<String?>,
        flag: MutableState<Boolean>,
        messageState: MutableState<String?>,
        busyState: MutableState<Boolean>
    ) {
        scope.launch {
            // Skips the import when the busy flag is already set, because busyState stays true
            // until applyBackupText has returned and the message is written.
            if (busyState.value) return@launch
            busyState.value = true
            // The result is read as a pair: first is the success flag and second is an optional
            // detail text for failures.
            val result = backupService.applyBackupText(importBuffer.value, overwrite = true)
            // On failure the detail is appended after a space; when the detail is null, orEmpty
            // gives "", and trim removes the trailing space that would otherwise be left.
            messageState.value = if (result.first) strings.importSuccessText() else "${strings.importFailureText()} ${result.second.orEmpty()}".trim()
            // The buffers are cleared only after a successful import; after a failure the text
            // stays so the user can correct it.
            if (result.first) {
                importBuffer.value = ""
                pendingBuffer.value = null
            }
            busyState.value = false
        }
    }

    /** Creates a backup from the current text (or from scratch when empty) and copies it to the clipboard. */
    private fun launchCopy(
        scope: CoroutineScope,
        backupService: BackupService,
        strings: AppStrings,
        importBuffer: MutableState<String>,
        pendingBuffer: MutableState<String?>,
        messageState: MutableState<String?>,
        busyState: MutableState<Boolean>
    ) {
        scope.launch {
            // An empty buffer is passed as null, not as "".
            val backup = backupService.createBackupText(importBuffer.value.takeIf { it.isNotEmpty() })
            // The pending text takes the backup result even when it is null, which also clears any
            // earlier value.
            pendingBuffer.value = backup.first
            if (backup.first == null) {
                showStatus(messageState, busyState, strings.copyFailureText(), true)
            } else {
                val clipboard = Toolkit.getDefaultToolkit().systemClipboard
                // Writes to the system clipboard through AWT, with no clipboard owner to notify
                // when the contents are later replaced.
                clipboard.setContents(StringSelection(backup.first), null)
                showStatus(messageState, busyState, strings.copySuccessText())
            }
        }
    }
}
