/*
 * Shows the restore section as an unfilled SectionCard with localized title, description and
 * button text and a download icon. The card's action is a RestoreActionRef, a class that
 * implements () -> Unit so it can be passed directly as onAction. When invoked, RestoreActionRef
 * forwards the scope, the service and every shared state holder to openImportDialog. The action
 * object is remembered per scope, strings and backupService, so recompositions keep the same
 * callback instance.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.service.BackupPayload
import llc.itdev.incy.service.BackupMode
import llc.itdev.incy.service.BackupService

/**
 * The composable item content that shows the restore section card.
 */
internal class ExportButtonLambda(
    private val strings: AppStrings,
    private val scope: CoroutineScope,
    private val backupService: BackupService,
    private val importText: MutableState<String>,
    private val restoreLoading: MutableState<Boolean>,
    private val statusText: MutableState<String?>,
    private val confirmFlag: MutableState<Boolean>,
    private val pendingPayload: MutableState<BackupPayload?>,
    private val restoreMode: MutableState<BackupMode?>
) {

    @Composable
    operator fun LazyItemScope.invoke() {
        // The strings are read on every recomposition, and the text is passed to the card as it
        // is.
        val title = strings.titleText()
        val body = strings.descriptionText()
        val button = strings.buttonText()
        val icon = Icons.Default.Download

        // The state holders are captured but not used as keys, so the cached action keeps them
        // until scope, strings or backupService changes.
        val restoreAction = remember(scope, strings, backupService) {
            RestoreActionRef(
                scope,
                strings,
                backupService,
                importText,
                restoreLoading,
                statusText,
                confirmFlag,
                pendingPayload,
                restoreMode
            )
        }

        SectionCard(
            title = title,
            subtitle = body,
            actionLabel = button,
            actionIcon = icon,
            filled = false,
            onAction = restoreAction
        )
    }
}

/**
 * Action bound to the screen state that opens the import dialog.
 */
internal class RestoreActionRef(
    private val scope: CoroutineScope,
    private val strings: AppStrings,
    private val backupService: BackupService,
    private val importText: MutableState<String>,
    private val restoreLoading: MutableState<Boolean>,
    private val statusText: MutableState<String?>,
    private val confirmFlag: MutableState<Boolean>,
    private val pendingPayload: MutableState<BackupPayload?>,
    private val restoreMode: MutableState<BackupMode?>
) : () -> Unit {

    /**
     * Holds no logic of its own: each of the nine constructor values is forwarded unchanged, in
     * the same order, to openImportDialog on every click.
     */
    override fun invoke() {
        openImportDialog(
            scope,
            strings,
            backupService,
            importText,
            restoreLoading,
            statusText,
            confirmFlag,
            pendingPayload,
            restoreMode
        )
    }
}
