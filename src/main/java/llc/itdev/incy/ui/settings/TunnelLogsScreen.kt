/*
 * Shows the tunnel's log files on a desktop screen: it lists them, shows the chosen one, and
 * offers actions on them. loadLogFiles finds the xray files in the cache "logs" folder and the app
 * log, and stores them in logFiles. loadSelectedLog reads the entry at selectedLogIndex into
 * lines, so it must run after the list is built, as it does at first launch and on Refresh. The
 * log level comes from the view model's flow and is written back through a coroutine launched from
 * the menu. Export uses a Swing save dialog and Copy uses the AWT system clipboard.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.awt.datatransfer.StringSelection
import java.io.File
import javax.swing.JFileChooser
import kotlinx.coroutines.launch
import llc.itdev.incy.presentation.localization.LocalAppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.presentation.theme.LocalAppColors
import llc.itdev.incy.presentation.ui.components.ToastManager
import llc.itdev.incy.util.LogTextProcessor
import llc.itdev.incy.platform.AppPlatform
import llc.itdev.incy.service.LogFilter.LogLevel
import llc.itdev.incy.service.LogFilter.LogService
import llc.itdev.incy.viewmodel.SettingsViewModel

/**
 * Keeps three pieces of screen state, the file list, the selected index and the shown lines, which
 * the local functions change and the layout reads.
 */
@Composable
fun TunnelLogsScreen(viewModel: SettingsViewModel, onBack: () -> Unit) {
    val colors = LocalAppColors.current
    val strings = LocalAppStrings.current

    // Each pair holds the chip label and its file; the list order gives the indexes that
    // selectedLogIndex points into.
    val logFiles = remember { mutableStateOf(listOf<Pair<String, File>>()) }
    val selectedLogIndex = remember { mutableIntStateOf(0) }
    val lines = remember { mutableStateOf(listOf<String>()) }

    // collectAsState recomposes the screen when the level code changes, so currentLevel and the
    // menu check mark follow each new value.
    val logLevelCode by viewModel.logFlow().collectAsState()
    val currentLevel = LogLevel.fromString(logLevelCode)

    // Builds the list in a fixed order: xray.log first, then xray_1 to xray_5, then the app log;
    // missing files are skipped. For example, with only xray.log and xray_2.log present, the list
    // is xray.log, xray_2.log, app.log at indexes 0, 1 and 2, so an index need not match a file's
    // number.
    fun loadLogFiles() {
        val xrayDir = File(AppPlatform.cacheDir, "logs")
        // The result of mkdirs is not checked; if the folder can't be made, the exists checks
        // below simply find nothing.
        if (!xrayDir.exists()) xrayDir.mkdirs()
        val result = mutableListOf<Pair<String, File>>()
        val mainXray = File(xrayDir, "xray.log")
        if (mainXray.exists()) result.add("xray.log (текущий)" to mainXray)
        for (i in 1..5) {
            val f = File(xrayDir, "xray_$i.log")
            if (f.exists()) result.add("xray_$i.log" to f)
        }
        val appLog = AppPlatform.logFile
        // The absolute-path check keeps the app log from being listed twice if it resolves to one
        // of the xray files already added.
        if (appLog.exists() && result.none { it.second.absolutePath == appLog.absolutePath }) {
            result.add("app.log" to appLog)
        }
        logFiles.value = result
        // Moves the selection back to 0 when the list has shrunk; for example, index 3 with only
        // two files left becomes 0.
        if (selectedLogIndex.intValue >= result.size) selectedLogIndex.intValue = 0
    }

    fun loadSelectedLog() {
        val idx = selectedLogIndex.intValue
        // Catches an empty list, for example after clearLogs, where index 0 is out of range.
        if (idx >= logFiles.value.size) {
            lines.value = emptyList()
            return
        }
        val logFile = logFiles.value[idx].second
        lines.value = try {
            logFile.readText()
                .lines()
                .filter { it.isNotBlank() }
                .map { LogTextProcessor.processLine(it) }
                .takeLast(5000)
        } catch (_: Exception) { emptyList() }
    }

    // Unit as the key runs this once when the screen first composes; listing must come before
    // loading because loading indexes into the list.
    LaunchedEffect(Unit) {
        loadLogFiles()
        loadSelectedLog()
    }

    val showOverflowMenu = remember { mutableStateOf(false) }

    // Calls LogService.clear, then deletes the current and rotated xray files; delete returns
    // false for a missing file, and that result is ignored. Emptying logFiles makes the empty
    // state show its no-files message until Refresh lists whatever files still exist.
    fun clearLogs() {
        LogService.clear()
        val xrayDir = File(AppPlatform.cacheDir, "logs")
        for (i in 1..5) {
            File(xrayDir, "xray_$i.log").delete()
        }
        File(xrayDir, "xray.log").delete()
        lines.value = emptyList()
        logFiles.value = emptyList()
        selectedLogIndex.intValue = 0
    }

    // showSaveDialog blocks until the user closes it, with no parent window, and suggests
    // incy-logs.txt. The export joins every listed file in full, each under a header and passed
    // through sanitize, so it is not limited to the 5000 lines shown on screen.
    fun exportLogs() {
        val chooser = JFileChooser()
        chooser.dialogTitle = strings.exportLabel
        chooser.selectedFile = File("incy-logs.txt")
        if (chooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
            try {
                val sb = StringBuilder()
                logFiles.value.forEach { (name, file) ->
                    if (file.exists() && file.length() > 0) {
                        sb.appendLine("=== $name ===")
                        sb.appendLine(LogTextProcessor.sanitize(file.readText()))
                        sb.appendLine()
                    }
                }
                // If logFiles is empty, for example right after clearLogs, this writes an empty
                // file. A read or write exception shows an error toast.
                chooser.selectedFile.writeText(sb.toString())
            } catch (_: Exception) { ToastManager.showError(strings.exportFailed) }
        }
    }

    // Copies the lines as shown on screen, already processed and capped at 5000, joined with
    // newlines; no clipboard owner is registered.
    fun copyToClipboard() {
        val text = lines.value.joinToString("\n")
        val clipboard = java.awt.Toolkit.getDefaultToolkit().systemClipboard
        val selection = StringSelection(text)
        clipboard.setContents(selection, null)
    }

    Column(
        modifier = Modifier.fillMaxSize().background(colors.background)
    ) {
        // Top bar
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack, modifier = Modifier.size(36.dp)) {
                Icon(Icons.Default.ArrowBack, contentDescription = "Back",
                    tint = colors.onSurfaceVariant, modifier = Modifier.size(20.dp))
            }
            Spacer(Modifier.weight(1f))
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(strings.title, color = colors.onSurface, fontSize = 16.sp,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold)
                Text(currentLevel.label, color = colors.onSurfaceVariant, fontSize = 11.sp)
            }
            Spacer(Modifier.weight(1f))
            // The Box anchors the dropdown menu to the button that opens it.
            Box(contentAlignment = Alignment.TopStart) {
                IconButton(onClick = { showOverflowMenu.value = true }, modifier = Modifier.size(36.dp)) {
                    Icon(Icons.Default.Refresh, contentDescription = "Refresh",
                        tint = colors.onSurfaceVariant, modifier = Modifier.size(18.dp))
                }
                DropdownMenu(
                    expanded = showOverflowMenu.value,
                    onDismissRequest = { showOverflowMenu.value = false },
                ) {
                    // setLogLevelCode is called from a coroutine in this scope and the menu closes
                    // at once; the new level reaches the screen through logFlow rather than being
                    // set here.
                    val scope = rememberCoroutineScope()
                    // Log level selection
                    Text(
                        text = "Уровень логов",
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                        color = colors.primary, fontSize = 11.sp,
                        fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                    )
                    // One item is built for each LogLevel entry; the current level gets a bold
                    // label and a check, and the others get a spacer of the same size so the
                    // labels line up.
                    LogLevel.entries.forEach { level ->
                        DropdownMenuItem(
                            text = { Text(level.label, fontWeight = if (level == currentLevel) androidx.compose.ui.text.font.FontWeight.Bold else androidx.compose.ui.text.font.FontWeight.Normal) },
                            leadingIcon = {
                                if (level == currentLevel) Icon(Icons.Default.Check, contentDescription = null, modifier = Modifier.size(16.dp))
                                else Spacer(Modifier.size(16.dp))
                            },
                            onClick = {
                                scope.launch { viewModel.setLogLevelCode(level.code) }
                                showOverflowMenu.value = false
                            }
                        )
                    }
                }
            }
        }

        // Log file selector chips
        if (logFiles.value.size > 1) {
            // Chips appear only when there is more than one file, since a single file leaves
            // nothing to choose between; the row scrolls sideways when the labels don't fit.
            Row(
                modifier = Modifier.fillMaxWidth()
                    .background(colors.surfaceVariant.copy(alpha = 0.3f))
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                logFiles.value.forEachIndexed { index, (name, _) ->
                    val isSelected = index == selectedLogIndex.intValue
                    Text(
                        text = name,
                        fontSize = 12.sp,
                        fontFamily = FontFamily.Monospace,
                        color = if (isSelected) colors.primary else colors.onSurfaceVariant,
                        fontWeight = if (isSelected) androidx.compose.ui.text.font.FontWeight.SemiBold else androidx.compose.ui.text.font.FontWeight.Normal,
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .background(
                                if (isSelected) colors.primary.copy(alpha = 0.1f)
                                else colors.outline.copy(alpha = 0.5f)
                            )
                            .clickable {
                                // The index has to be set before loadSelectedLog, because that
                                // function reads it when it is called.
                                selectedLogIndex.intValue = index
                                loadSelectedLog()
                            }
                            .padding(horizontal = 12.dp, vertical = 6.dp)
                    )
                }
            }
        }

        // Log content
        if (lines.value.isEmpty()) {
            // The message shown depends on whether any file was listed at all and, if one was,
            // whether the current level is NONE or ERROR, which adds a hint about why the log is
            // empty.
            Box(
                modifier = Modifier.fillMaxSize().weight(1f),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("📄", fontSize = 40.sp)
                    Spacer(Modifier.height(12.dp))
                    if (logFiles.value.isEmpty()) {
                        Text("Подключитесь к VPN для начала записи", color = colors.onSurfaceVariant, fontSize = 14.sp)
                    } else {
                        Text("Лог пуст", color = colors.onSurfaceVariant, fontSize = 14.sp)
                        if (currentLevel == LogLevel.NONE) {
                            Spacer(Modifier.height(4.dp))
                            Text("Логи отключены — выберите уровень для записи", color = colors.onSurfaceVariant.copy(alpha = 0.6f), fontSize = 12.sp)
                        } else if (currentLevel == LogLevel.ERROR) {
                            Spacer(Modifier.height(4.dp))
                            Text("Уровень: error — записываются только ошибки", color = colors.onSurfaceVariant.copy(alpha = 0.6f), fontSize = 12.sp)
                        }
                    }
                }
            }
        } else {
            val scrollState = rememberLazyListState()
            // Авто-прокрутка к последней записи при изменении логов
            LaunchedEffect(lines.value.size) {
                if (lines.value.isNotEmpty()) {
                    // This effect is keyed on the line count, so it reruns only when the count
                    // changes; a refresh that keeps the same count, for example a file held at the
                    // 5000 cap, does not scroll. size - 1 is the last item index.
                    scrollState.animateScrollToItem(lines.value.size - 1)
                }
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize().weight(1f),
                state = scrollState,
                contentPadding = PaddingValues(12.dp),
            ) {
                // Each line gets a colour from colorForLine, which is picked from keywords in its
                // text.
                items(lines.value) { line ->
                    Text(
                        text = line,
                        color = colorForLine(line, colors),
                        fontSize = 11.sp,
                        fontFamily = FontFamily.Monospace,
                        lineHeight = 16.sp,
                    )
                }
            }
        }

        // Bottom action buttons
        HorizontalDivider(color = colors.divider)
        Row(
            modifier = Modifier.fillMaxWidth()
                .background(colors.surfaceVariant)
                .padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            // Refresh runs the same two steps in the same order as the first launch, so new or
            // rotated files show up before the selected one is read.
            BottomAction(Icons.Default.Refresh, strings.refreshLabel, colors.primary) {
                loadLogFiles()
                loadSelectedLog()
            }
            BottomAction(Icons.Default.ContentCopy, "Копировать", colors.primary) {
                copyToClipboard()
            }
            BottomAction(Icons.Default.Share, strings.exportLabel, colors.primary) {
                exportLogs()
            }
            BottomAction(Icons.Default.Delete, strings.clearLabel, colors.error.copy(alpha = 0.7f)) {
                clearLogs()
            }
        }

        // Line count
        val lineCount = lines.value.size
        // Counts the lines on screen after blank lines are dropped and the 5000 cap is applied,
        // not the file's total lines.
        Text(
            text = "$lineCount lines",
            fontSize = 10.sp,
            fontFamily = FontFamily.Monospace,
            color = colors.onSurfaceVariant.copy(alpha = 0.5f),
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
                .background(colors.surfaceVariant)
                .padding(bottom = 8.dp)
        )
    }
}

/**
 * Makes the whole column the click target; the icon has no content description, so the label text
 * is the only description.
 */
@Composable
private fun BottomAction(icon: ImageVector, label: String, color: Color, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .clickable { onClick() }
            .padding(horizontal = 16.dp, vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(icon, contentDescription = null, tint = color, modifier = Modifier.size(20.dp))
        Spacer(Modifier.height(4.dp))
        Text(label, color = color.copy(alpha = 0.7f), fontSize = 10.sp)
    }
}

/**
 * Lowercases the line and checks substrings in order, and the first match wins: error or failed,
 * then warn or warning, then success or connected. For example, "Connected, warning: retry" turns
 * warning-coloured because that branch comes first, and "errors" counts as error because plain
 * substrings are matched.
 */
fun colorForLine(line: String, colors: AppColors): Color {
    val lower = line.lowercase()
    return when {
        "error" in lower || "failed" in lower -> colors.error
        "warning" in lower || "warn" in lower -> colors.warning
        "success" in lower || "connected" in lower -> colors.success
        else -> colors.onSurface.copy(alpha = 0.8f)
    }
}
