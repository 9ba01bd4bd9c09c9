/*
 * Bundles the backup restore steps of the settings screen around state holders the caller owns.
 * importFromFile picks and reads a JSON file; importBackupJson then routes the text to a password
 * prompt, a pending payload or an error message. applyBackup restores a payload with the mode in
 * modeState at that moment, and shows the exception message, or "error" when it has none. Both are
 * suspend lambdas for the caller to launch; BackupInfoItem draws the info banner as a lazy-list
 * item.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import javax.swing.JFileChooser
import javax.swing.filechooser.FileNameExtensionFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.service.BackupMode
import llc.itdev.incy.service.BackupPayload
import llc.itdev.incy.service.BackupService

/**
 * Holds no state of its own; the caller owns every state holder and sees each change.
 */
internal class BackupRestoreActions(
    private val strings: AppStrings,
    private val service: BackupService,
    private val messageState: MutableState<String>,
    private val errorState: MutableState<Boolean>,
    private val jsonState: MutableState<String>,
    private val jsonPromptState: MutableState<Boolean>,
    private val payloadState: MutableState<BackupPayload?>,
    private val modeState: MutableState<BackupMode>,
) {
    /** Restores [payload] with the selected mode and reports the outcome. */
    fun applyBackup(payload: BackupPayload): suspend CoroutineScope.() -> Unit = {
        runCatching { service.restore(payload, modeState.value) }
            .onSuccess { showMessage(messageState, errorState, strings.restoreSuccess()) }
            .onFailure { showMessage(messageState, errorState, it.message ?: "error", true) }
    }

    /** Lets the user pick a JSON backup file and hands its text to the importer. */
    val importFromFile: suspend CoroutineScope.() -> Unit = importFromFile@{
        // showOpenDialog blocks until the dialog closes, so it runs on the IO dispatcher rather
        // than on the calling coroutine's thread.
        val file = withContext(Dispatchers.IO) {
            val chooser = JFileChooser()
            chooser.dialogTitle = strings.importDialogTitle()
            // FileNameExtensionFilter matches the json extension ignoring case.
            chooser.fileFilter = FileNameExtensionFilter("JSON", "json")
            // Cancelling returns null, which ends the import silently with no message.
            if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) chooser.selectedFile else null
        } ?: return@importFromFile
        // Unreadable files yield null instead of throwing.
        val json = withContext(Dispatchers.IO) { runCatching { file.readText() }.getOrNull() }
        // A file that cannot be read shows the same read error as one that fails to import.
        if (json == null) {
            // The error flag marks the message as a failure.
            showMessage(messageState, errorState, strings.backupReadError(), true)
            return@importFromFile
        }
        // The three callbacks handle, in order, a text that needs a password, a decoded payload
        // and an unreadable backup.
        importBackupJson(
            json,
            service,
            { pending ->
                jsonState.value = pending
                // The text is stored before the prompt flag is raised, so the prompt sees it as
                // soon as it opens.
                jsonPromptState.value = true
            },
            { imported ->
                payloadState.value = imported
                // Each new payload resets the mode to MERGE, so a mode chosen for an earlier
                // backup does not carry over.
                modeState.value = BackupMode.MERGE
            },
            { showMessage(messageState, errorState, strings.backupReadError(), true) },
        )
    }

    /** Lazy item showing an info banner. */
    class BackupInfoItem(
        private val colors: AppColors,
        private val strings: AppStrings,
    ) {
        /**
         * As an operator, it lets a caller write BackupInfoItem(colors, strings)(this) inside an
         * item block.
         */
        @Composable
        operator fun invoke(scope: LazyItemScope) {
            with(scope) {
                // Background comes before padding, so the tint also covers the 12 dp inset.
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .background(colors.accent().copy(alpha = 0.06f), RoundedCornerShape(10.dp))
                        .padding(12.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // No content description, because the text beside the icon carries the
                    // meaning.
                    Icon(Icons.Filled.Info, null, modifier = Modifier.size(14.dp), tint = colors.accent())
                    // Both banner text and icon use the accent palette at small sizes: 12 sp text,
                    // 14 dp icon.
                    Text(strings.infoText(), fontSize = 12.sp, color = colors.textSecondary())
                }
            }
        }
    }
}
