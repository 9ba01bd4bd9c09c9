/*
 * Builds a desktop Compose screen for exporting app data as a backup file, a clipboard link or a
 * QR code, and for restoring it from the clipboard, a file or links that the service emits. All
 * state lives in remembered variables inside BackupSettingsScreen, and the dialogs are drawn after
 * the list based on that state. Imported text is first decoded without a password; a success sets
 * pendingRestore, which opens the confirm dialog, while a password result stores the text and
 * opens the password prompt, which decodes again with the entered password. Confirming the restore
 * runs BackupService.restore on the IO dispatcher, and every outcome is reported through one
 * status line at the top of the list.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.RadioButtonChecked
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.StringSelection
import java.awt.image.BufferedImage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import llc.itdev.incy.presentation.localization.LocalAppStrings
import llc.itdev.incy.presentation.theme.LocalAppColors
import llc.itdev.incy.presentation.ui.components.IncyAlertDialog
import llc.itdev.incy.service.BackupMode
import llc.itdev.incy.service.BackupPayload
import llc.itdev.incy.service.BackupResult
import llc.itdev.incy.service.BackupService

import org.koin.java.KoinJavaComponent

/**
 * Owns every piece of screen state, so the helper composables below stay stateless and only report
 * clicks back here. Which dialog is visible depends only on pendingRestore, showPasswordPrompt and
 * showQr (together with exportLink).
 */
@Composable
fun BackupSettingsScreen(onBack: () -> Unit) {
    val colors = LocalAppColors.current
    val strings = LocalAppStrings.current
    // Wrapping the Koin lookup in remember resolves the service once while the screen stays in
    // composition, rather than on every recomposition.
    val backupService = remember { KoinJavaComponent.get<BackupService>(BackupService::class.java) }
    val scope = rememberCoroutineScope()

    // Null hides the status row entirely; statusIsError only picks the text colour and is
    // meaningless while this is null.
    var statusMessage by remember { mutableStateOf<String?>(null) }
    var statusIsError by remember { mutableStateOf(false) }
    // A non-null payload is what opens RestoreConfirmDialog; it is cleared on confirm or cancel,
    // which closes the dialog.
    var pendingRestore by remember { mutableStateOf<BackupPayload?>(null) }
    // Every path that sets a new payload also resets this to MERGE, so REPLACE has to be chosen
    // again for each restore.
    var importMode by remember { mutableStateOf(BackupMode.MERGE) }
    // Used only for export; it is passed to the service unchanged, including when it is an empty
    // string.
    var password by remember { mutableStateOf("") }
    var passwordVisible by remember { mutableStateOf(false) }
    var exportLink by remember { mutableStateOf<String?>(null) }
    var showQr by remember { mutableStateOf(false) }
    // Holds the raw backup text between the first decode and the retry with a password, because
    // the prompt dialog only returns the password.
    var pendingImportText by remember { mutableStateOf<String?>(null) }
    var showPasswordPrompt by remember { mutableStateOf(false) }
    // Set only when a decode with a typed password still returns PasswordRequired or
    // WrongPassword; every path that closes the prompt clears it again.
    var passwordError by remember { mutableStateOf(false) }

    // Each call replaces the previous message, so only the latest outcome is shown.
    fun showStatus(message: String, isError: Boolean = false) {
        statusMessage = message
        statusIsError = isError
    }

    // Backup links delivered by the service are imported as they arrive.
    LaunchedEffect(backupService) {
        // The collection lasts as long as the effect; because the key is the remembered service,
        // it does not restart on recomposition. Incoming links use the same three callbacks as a
        // clipboard import.
        backupService.incomingLinks.collect { link ->
            importFromText(
                link,
                backupService,
                onNeedsPassword = { text ->
                    pendingImportText = text
                    showPasswordPrompt = true
                },
                onPayload = { payload ->
                    pendingRestore = payload
                    importMode = BackupMode.MERGE
                },
                onInvalid = { showStatus(strings.backupInvalid, true) }
            )
        }
    }

    // Items appear in this order: header, optional status, export card, clipboard restore, file
    // restore, info text. The dialogs below are drawn outside this list.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The back arrow reuses backupTitle as its content description.
                TextButton(onClick = onBack, colors = ButtonDefaults.textButtonColors(contentColor = colors.textSecondary)) {
                    Icon(Icons.Filled.ArrowBack, contentDescription = strings.backupTitle, modifier = Modifier.size(18.dp))
                }
                Spacer(Modifier.width(8.dp))
                Text(
                    strings.backupTitle,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = colors.text
                )
            }
        }

        // The status item exists only while a message is set, so the cards below shift down when
        // it appears.
        statusMessage?.let { message ->
            item {
                Text(
                    text = message,
                    modifier = Modifier.fillMaxWidth().clickable { statusMessage = null },
                    fontSize = 13.sp,
                    color = if (statusIsError) colors.error else colors.textSecondary
                )
            }
        }

        item {
            ExportCard(
                password = password,
                onPasswordChange = { password = it },
                passwordVisible = passwordVisible,
                onTogglePassword = { passwordVisible = !passwordVisible },
                onExport = {
                    scope.launch {
                        // The file export runs on the IO dispatcher, and its Boolean result alone
                        // decides whether the success or the failure message is shown.
                        val exported = withContext(Dispatchers.IO) { backupService.exportToFile(password) }
                        if (exported) {
                            showStatus(strings.exportDone)
                        } else {
                            showStatus(strings.exportFailed, true)
                        }
                    }
                },
                onQr = {
                    exportLink = backupService.createLink(password)
                    showQr = true
                },
                onCopy = {
                    val link = backupService.createLink(password)
                    Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(link), null)
                    showStatus(strings.backupCopied)
                }
            )
        }

        item {
            SectionCard(
                title = strings.restoreTitle,
                subtitle = strings.restoreSubtitle,
                actionLabel = strings.restoreAction,
                actionIcon = Icons.Default.Download,
                filled = false,
                onAction = {
                    scope.launch {
                        // runCatching turns any clipboard failure into null, and the safe cast
                        // also gives null when the clipboard holds something other than text.
                        val text = runCatching {
                            Toolkit.getDefaultToolkit().systemClipboard.getData(DataFlavor.stringFlavor) as? String
                        }.getOrNull()?.trim()
                        // Because trim runs first, whitespace-only content such as "  \n" becomes
                        // "" and is reported as invalid without calling the service.
                        if (text.isNullOrEmpty()) {
                            showStatus(strings.backupInvalid, true)
                        } else {
                            importFromText(
                                text,
                                backupService,
                                onNeedsPassword = { importText ->
                                    pendingImportText = importText
                                    showPasswordPrompt = true
                                },
                                onPayload = { payload ->
                                    pendingRestore = payload
                                    importMode = BackupMode.MERGE
                                },
                                onInvalid = { showStatus(strings.backupInvalid, true) }
                            )
                        }
                    }
                }
            )
        }

        item {
            // A backup file goes through the same password prompt and restore choice as the clipboard.
            SectionCard(strings.importDialogTitle(), strings.infoText(), strings.restoreAction, Icons.Default.FolderOpen, false) {
                scope.launch {
                    // Plain state holders collect the results of the file import; mode starts from
                    // the current importMode so an unchanged value leaves the selection as it was.
                    val message = mutableStateOf(""); val error = mutableStateOf(false); val json = mutableStateOf("")
                    val prompt = mutableStateOf(false); val payload = mutableStateOf<BackupPayload?>(null); val mode = mutableStateOf(importMode)
                    // The holders are read once, right after importFromFile returns, and are then
                    // copied into the screen state on the following lines.
                    BackupRestoreActions(strings, backupService, message, error, json, prompt, payload, mode).importFromFile(this)
                    // An empty message means nothing is reported, so the previous status stays
                    // visible.
                    if (message.value.isNotEmpty()) showStatus(message.value, error.value)
                    // A password request reuses the same prompt as clipboard imports, with the
                    // file text taking the place of pendingImportText.
                    if (prompt.value) { pendingImportText = json.value; showPasswordPrompt = true }
                    payload.value?.let { pendingRestore = it; importMode = mode.value }
                }
            }
        }

        item {
            Text(
                strings.backupInfo,
                fontSize = 11.sp,
                color = colors.textMuted
            )
        }
    }

    // The dialog stays up for as long as pendingRestore holds a payload.
    pendingRestore?.let { payload ->
        RestoreConfirmDialog(
            payload = payload,
            mode = importMode,
            onModeChange = { importMode = it },
            onConfirm = {
                val toRestore = pendingRestore
                if (toRestore != null) {
                    // Clearing the payload before launching closes the dialog at once, and a
                    // second tap on confirm finds null and starts no second restore.
                    pendingRestore = null
                    scope.launch {
                        // importMode is read when the coroutine body runs, and the restore itself
                        // runs on the IO dispatcher; its Boolean result picks the message.
                        val restored = withContext(Dispatchers.IO) { backupService.restore(toRestore, importMode) }
                        if (restored) {
                            showStatus(strings.restoreDone)
                        } else {
                            showStatus(strings.restoreFailed, true)
                        }
                    }
                }
            },
            onCancel = { pendingRestore = null }
        )
    }

    // While open, the prompt acts only when pendingImportText is non-null; if it is null, submit
    // does nothing.
    if (showPasswordPrompt) {
        PasswordPromptDialog(
            wrongPassword = passwordError,
            onSubmit = { enteredPassword ->
                val text = pendingImportText
                if (text != null) {
                    scope.launch {
                        // The prompt stays open during the decode on the IO dispatcher, so the
                        // outcome decides whether it closes or shows an error.
                        when (val result = withContext(Dispatchers.IO) { backupService.decode(text, enteredPassword) }) {
                            is BackupResult.Success -> {
                                showPasswordPrompt = false
                                pendingImportText = null
                                passwordError = false
                                pendingRestore = result.payload
                                importMode = BackupMode.MERGE
                            }
                            // Either password result keeps the dialog open with the error flag
                            // set, so the user can retry against the same stored text.
                            BackupResult.PasswordRequired, BackupResult.WrongPassword -> passwordError = true
                            else -> {
                                // Any other non-success result closes the prompt, drops the stored
                                // text and reports the backup as invalid.
                                showPasswordPrompt = false
                                pendingImportText = null
                                passwordError = false
                                showStatus(strings.backupInvalid, true)
                            }
                        }
                    }
                }
            },
            onDismiss = {
                showPasswordPrompt = false
                pendingImportText = null
                passwordError = false
            }
        )
    }

    // Both conditions must hold; if showQr is set while exportLink is null, no dialog is shown.
    if (showQr) {
        exportLink?.let { link ->
            QrDialog(
                link = link,
                onCopy = {
                    Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(link), null)
                    showStatus(strings.backupCopied)
                },
                onClose = { showQr = false }
            )
        }
    }
}

/** Decodes a backup text and reports whether it needs a password, is valid or is unreadable. */
internal suspend fun importFromText(
    text: String,
    backupService: BackupService,
    onNeedsPassword: (String) -> Unit,
    onPayload: (BackupPayload) -> Unit,
    onInvalid: () -> Unit,
) {
    // The first decode never passes a password, so an encrypted backup comes back as
    // PasswordRequired or WrongPassword and is routed to the prompt. For example, a
    // password-protected link calls onNeedsPassword with the original text, and the prompt later
    // decodes that same text again with the password.
    when (val result = withContext(Dispatchers.IO) { backupService.decode(text) }) {
        is BackupResult.Success -> onPayload(result.payload)
        BackupResult.PasswordRequired -> onNeedsPassword(text)
        BackupResult.WrongPassword -> onNeedsPassword(text)
        else -> onInvalid()
    }
}

/**
 * Stateless export card: the password value and its expanded state are owned by the caller and
 * changed only through the callbacks. The password section sits below the three export actions and
 * is folded away by default.
 */
@Composable
internal fun ExportCard(
    password: String,
    onPasswordChange: (String) -> Unit,
    passwordVisible: Boolean,
    onTogglePassword: () -> Unit,
    onExport: () -> Unit,
    onQr: () -> Unit,
    onCopy: () -> Unit,
) {
    val colors = LocalAppColors.current
    val strings = LocalAppStrings.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(colors.surface)
            .border(1.dp, colors.border, RoundedCornerShape(14.dp))
            .padding(16.dp),
    ) {
        Text(
            text = strings.exportTitle,
            fontWeight = FontWeight.SemiBold,
            fontSize = 15.sp,
            color = colors.text
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = strings.exportSubtitle,
            fontSize = 13.sp,
            color = colors.textSecondary
        )
        Spacer(Modifier.height(14.dp))
        FilledActionButton(
            label = strings.exportAction,
            icon = Icons.Default.Upload,
            filled = true,
            onClick = onExport
        )
        Spacer(Modifier.height(10.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Equal weights split the row width evenly between the QR and copy buttons.
            Box(modifier = Modifier.weight(1f)) {
                FilledActionButton(
                    label = strings.qrAction,
                    icon = Icons.Default.QrCode2,
                    filled = false,
                    onClick = onQr
                )
            }
            Box(modifier = Modifier.weight(1f)) {
                FilledActionButton(
                    label = strings.copyAction,
                    icon = Icons.Default.Link,
                    filled = false,
                    onClick = onCopy
                )
            }
        }
        Spacer(Modifier.height(12.dp))
        // The whole row, not just the icon, toggles the password section; the clip keeps the click
        // ripple inside the rounded corners.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .clickable(onClick = onTogglePassword)
                .padding(vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Despite its name, passwordVisible controls only whether the field is expanded; the
            // text in the field is always masked.
            Icon(
                if (passwordVisible) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = colors.textSecondary
            )
            Spacer(Modifier.width(6.dp))
            Text(
                text = strings.expandLabel,
                fontWeight = FontWeight.SemiBold,
                fontSize = 12.sp,
                color = colors.textSecondary
            )
        }

        if (passwordVisible) {
            Spacer(Modifier.height(8.dp))
            // Autocorrect is turned off so the keyboard does not alter the typed password.
            OutlinedTextField(
                value = password,
                onValueChange = onPasswordChange,
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(autoCorrectEnabled = false),
                modifier = Modifier.fillMaxWidth(),
                label = { Text(strings.passwordOptional) },
                textStyle = TextStyle(fontSize = 13.sp, color = colors.text),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = colors.accent,
                    unfocusedBorderColor = colors.border,
                    cursorColor = colors.accent,
                    focusedContainerColor = colors.surface,
                    unfocusedContainerColor = colors.surface,
                    focusedLabelColor = colors.accent,
                    unfocusedLabelColor = colors.textMuted,
                ),
                shape = RoundedCornerShape(10.dp)
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = strings.passwordHint,
                fontSize = 11.sp,
                color = colors.textMuted
            )
        }
    }
}

/**
 * Action button with two styles: filled uses the accent colour with white content, and the
 * outlined style uses the surface colour with a border and the normal text colour. The label is
 * limited to one line so that narrow half-width buttons keep a fixed height.
 */
@Composable
private fun FilledActionButton(
    label: String,
    icon: ImageVector,
    filled: Boolean,
    onClick: () -> Unit,
) {
    val colors = LocalAppColors.current
    val backgroundColor = if (filled) colors.accent else colors.surface
    val borderColor = if (filled) colors.accent else colors.border
    val contentColor = if (filled) Color.White else colors.text
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(backgroundColor)
            .border(1.dp, borderColor, RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp, horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = contentColor
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = label,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            color = contentColor,
            maxLines = 1
        )
    }
}

/**
 * Card with a title, a subtitle and one full-width action button styled like FilledActionButton,
 * but with 14sp text and no horizontal padding. Both restore cards use it with filled set to
 * false.
 */
@Composable
internal fun SectionCard(
    title: String,
    subtitle: String,
    actionLabel: String,
    actionIcon: ImageVector,
    filled: Boolean,
    onAction: () -> Unit,
) {
    val colors = LocalAppColors.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(colors.surface)
            .border(1.dp, colors.border, RoundedCornerShape(14.dp))
            .padding(16.dp)
    ) {
        Text(title, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, color = colors.text)
        Spacer(Modifier.height(6.dp))
        Text(subtitle, fontSize = 13.sp, color = colors.textSecondary)
        Spacer(Modifier.height(14.dp))
        val backgroundColor = if (filled) colors.accent else colors.surface
        val borderColor = if (filled) colors.accent else colors.border
        val contentColor = if (filled) Color.White else colors.text
        Row(
            modifier = Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(backgroundColor)
                .border(1.dp, borderColor, RoundedCornerShape(10.dp))
                .clickable(onClick = onAction)
                .padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            Icon(actionIcon, contentDescription = null, modifier = Modifier.size(16.dp), tint = contentColor)
            Spacer(Modifier.width(8.dp))
            Text(actionLabel, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = contentColor)
        }
    }
}

/**
 * Radio-style row: when selected it gets an accent border, a 10%-alpha accent fill and a checked
 * icon. Choosing between options is left to the caller, which passes selected for each row.
 */
@Composable
internal fun ModeOption(
    selected: Boolean,
    title: String,
    description: String,
    onClick: () -> Unit,
) {
    val colors = LocalAppColors.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(if (selected) colors.accent.copy(alpha = 0.1f) else colors.surface)
            .border(1.dp, if (selected) colors.accent else colors.border, RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Icon(
            if (selected) Icons.Default.RadioButtonChecked else Icons.Default.RadioButtonUnchecked,
            contentDescription = null,
            tint = if (selected) colors.accent else colors.textMuted,
            modifier = Modifier.size(18.dp)
        )
        // The weight lets the text column take the space left after the icon, so long descriptions
        // wrap instead of pushing past the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = colors.text)
            Spacer(Modifier.height(2.dp))
            Text(description, fontSize = 11.sp, color = colors.textMuted)
        }
    }
}

/**
 * Icon, label and count on one line; the count is drawn in the accent colour only when it is above
 * zero, so 0 appears muted.
 */
@Composable
internal fun CountRow(icon: ImageVector, count: Int, label: String) {
    val colors = LocalAppColors.current
    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(14.dp), tint = colors.accent)
        Spacer(Modifier.width(10.dp))
        // Giving the label weight 1 pushes the count to the far right edge.
        Text(label, modifier = Modifier.weight(1f), fontSize = 13.sp, color = colors.text)
        Text(
            count.toString(),
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            color = if (count > 0) colors.accent else colors.textMuted
        )
    }
}

/**
 * Shows the subscription and server counts of the payload along with the MERGE and REPLACE
 * options. The selected mode is held by the caller and changed through onModeChange, and
 * dismissing the dialog from outside acts the same as pressing cancel.
 */
@Composable
private fun RestoreConfirmDialog(
    payload: BackupPayload,
    mode: BackupMode,
    onModeChange: (BackupMode) -> Unit,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
) {
    val colors = LocalAppColors.current
    val strings = LocalAppStrings.current
    IncyAlertDialog(
        onDismissRequest = onCancel,
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text(strings.restoreConfirm, color = colors.accent, fontWeight = FontWeight.SemiBold)
            }
        },
        dismissButton = {
            TextButton(onClick = onCancel) {
                Text(strings.restoreCancel, color = colors.textSecondary)
            }
        },
        title = { Text(strings.restoreConfirmTitle, color = colors.text) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(strings.restoreConfirmBody, fontSize = 13.sp, color = colors.textSecondary)
                Spacer(Modifier.height(4.dp))
                CountRow(Icons.Default.CheckCircle, payload.subscriptionCount(), strings.subscriptionsLabel())
                CountRow(Icons.Default.BarChart, payload.serverCount(), strings.serversLabel())
                Spacer(Modifier.height(8.dp))
                Text(strings.modeTitle, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, color = colors.text)
                // Exactly one of the two options is marked, by comparing mode against each
                // constant.
                ModeOption(
                    selected = mode == BackupMode.MERGE,
                    title = strings.mergeTitle,
                    description = strings.mergeDescription,
                    onClick = { onModeChange(BackupMode.MERGE) }
                )
                ModeOption(
                    selected = mode == BackupMode.REPLACE,
                    title = strings.replaceTitle,
                    description = strings.replaceDescription,
                    onClick = { onModeChange(BackupMode.REPLACE) }
                )
            }
        }
    )
}

/**
 * Password entry dialog; the typed text is kept inside the dialog and passed to onSubmit only when
 * the confirm button is pressed. wrongPassword marks the field as an error and shows a message
 * below it.
 */
@Composable
private fun PasswordPromptDialog(
    wrongPassword: Boolean,
    onSubmit: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = LocalAppColors.current
    val strings = LocalAppStrings.current
    // Because this state is remembered inside the dialog, the text is kept across failed submits
    // but starts empty each time the dialog is opened again.
    var input by remember { mutableStateOf("") }
    IncyAlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onSubmit(input) }) {
                Text(strings.passwordSubmit, color = colors.accent, fontWeight = FontWeight.SemiBold)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(strings.cancel, color = colors.textSecondary)
            }
        },
        title = { Text(strings.passwordTitle, color = colors.text) },
        text = {
            Column {
                OutlinedTextField(
                    value = input,
                    onValueChange = { input = it },
                    singleLine = true,
                    isError = wrongPassword,
                    visualTransformation = PasswordVisualTransformation(),
                    label = { Text(strings.passwordLabel) },
                    modifier = Modifier.fillMaxWidth(),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedContainerColor = colors.surface,
                        unfocusedContainerColor = colors.surface,
                        focusedBorderColor = colors.accent,
                        unfocusedBorderColor = colors.border,
                    )
                )
                if (wrongPassword) {
                    Spacer(Modifier.height(4.dp))
                    Text(strings.wrongPassword, fontSize = 11.sp, color = colors.error)
                }
            }
        }
    )
}

@Composable
private fun QrDialog(
    link: String,
    onCopy: () -> Unit,
    onClose: () -> Unit,
) {
    val colors = LocalAppColors.current
    val strings = LocalAppStrings.current
    // Keyed on link, so the QR image is generated once for each link; any encoding failure leaves
    // it null instead of crashing the dialog.
    val imageBitmap = remember(link) {
        runCatching { generateQrBitmap(link, 512) }.getOrNull()
    }
    IncyAlertDialog(
        onDismissRequest = onClose,
        confirmButton = {
            TextButton(onClick = onCopy) {
                Text(strings.qrCopy, color = colors.accent, fontWeight = FontWeight.SemiBold)
            }
        },
        dismissButton = {
            TextButton(onClick = onClose) {
                Text(strings.qrClose, color = colors.textSecondary)
            }
        },
        title = {
            Text(strings.qrTitle, color = colors.text)
        },
        text = {
            Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                // Without a bitmap, the dialog still shows the link text and the copy button.
                if (imageBitmap != null) {
                    Image(
                        bitmap = imageBitmap,
                        contentDescription = strings.qrTitle,
                        modifier = Modifier.size(280.dp).background(Color.White)
                    )
                }
                Spacer(Modifier.height(8.dp))
                // The link text is cut off after two lines; copying still uses the full link.
                Text(link, fontSize = 11.sp, color = colors.textMuted, maxLines = 2)
            }
        }
    )
}

/**
 * Encodes data as a QR code with ZXing and paints each cell of the matrix into an RGB image. The
 * width and height are read back from the matrix rather than taken from size.
 */
private fun generateQrBitmap(data: String, size: Int): ImageBitmap {
    val hints = mutableMapOf<com.google.zxing.EncodeHintType, Any>(
        com.google.zxing.EncodeHintType.ERROR_CORRECTION to com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.M,
        com.google.zxing.EncodeHintType.MARGIN to 1,
        com.google.zxing.EncodeHintType.CHARACTER_SET to "UTF-8"
    )
    val matrix = com.google.zxing.qrcode.QRCodeWriter().encode(data, com.google.zxing.BarcodeFormat.QR_CODE, size, size, hints)
    val width = matrix.width
    val height = matrix.height
    val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
    for (y in 0 until height) {
        for (x in 0 until width) {
            // Set cells become opaque black and unset cells opaque white; the alpha byte has no
            // effect in a TYPE_INT_RGB image.
            image.setRGB(x, y, if (matrix.get(x, y)) 0xFF000000.toInt() else 0xFFFFFFFF.toInt())
        }
    }
    // The AWT image is converted so that Compose's Image can draw it.
    return image.toComposeImageBitmap()
}
