/*
 * Shows a pair of buttons that move the list of app paths between the system clipboard and the
 * settings store, plus a short status line under them. Pasting reads clipboard text and splits it
 * into lines. It trims them, drops blank and "#" lines, and merges the rest after the current
 * paths before passing the result to the store. Copying writes the current paths, sorted, one per
 * line. Both actions report through one remembered status value, which is cleared three seconds
 * after it changes.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.viewmodel.SettingsViewModel
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.StringSelection

/**
 * Renders as a composable through invoke. It reads the current paths from apps and only changes
 * them through store.setAppPaths.
 */
internal class ProxyAppItemContent(
    private val theme: AppColors,
    private val strings: AppStrings,
    private val apps: State<List<String>>,
    private val store: SettingsViewModel
) {
    /**
     * For example, clipboard text "a\n# note\n b \nA\n\na" with current paths [b] gives list [a,
     * b, A, a] and added = 2, since a and A are both new. The stored result is [b, a, A]. Matching
     * is case-sensitive.
     */
    private fun pasteFromClipboard(strings: AppStrings, store: SettingsViewModel, status: MutableState<String>, apps: State<List<String>>) {
        try {
            // The as? cast yields null for non-string data. A clipboard that holds no text, or is
            // unavailable, throws instead, and the catch below handles it.
            val values = Toolkit.getDefaultToolkit().systemClipboard.getData(DataFlavor.stringFlavor) as? String
            if (values.isNullOrBlank()) {
                status.value = strings.clipboardEmptyMessage()
                return
            }
            // lines() splits on \n, \r\n and \r, so text copied from any platform gives one entry
            // per line.
            val list = values.lines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
            if (list.isEmpty()) {
                status.value = "No valid entries in clipboard"
                return
            }
            // Existing entries come first and distinct() keeps the first occurrence, so their
            // order stays and only new paths are added; the count is the number of new paths.
            val added = list.distinct().count { it !in apps.value }
            store.setAppPaths((apps.value + list).distinct())
            status.value = "Imported $added app(s)"
        } catch (_: Exception) {
            status.value = strings.clipboardReadError()
        }
    }

    private fun copyToClipboard(strings: AppStrings, apps: State<List<String>>, status: MutableState<String>) {
        // Returning early leaves the clipboard untouched when there is nothing to export.
        if (apps.value.isEmpty()) {
            status.value = strings.noAppsToCopy()
            return
        }
        try {
            // The export is in natural string order, so uppercase sorts before lowercase, and it
            // may differ from the stored order. The null owner means nothing is notified when
            // another program replaces the clipboard contents.
            Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(apps.value.sorted().joinToString("\n")), null)
            status.value = "Copied ${apps.value.size} app(s) to clipboard"
        } catch (_: Exception) {
            status.value = "Failed to copy to clipboard"
        }
    }

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The two buttons share this status value, so a newer message replaces an older one. It is
        // kept across recompositions of this item.
        val status = remember { mutableStateOf("") }
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Both boxes take weight 1f, so the paste and copy buttons split the row width
                // equally.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(10.dp))
                        .background(theme.cardBackground())
                        .border(1.dp, theme.borderColor(), RoundedCornerShape(10.dp))
                        .clickable { pasteFromClipboard(strings, store, status, apps) }
                        .padding(vertical = 10.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.ContentPaste, null, modifier = Modifier.size(16.dp), tint = theme.textColor())
                        Text(strings.pasteLabel(), color = theme.textColor(), fontSize = 12.sp, fontWeight = FontWeight.Medium)
                    }
                }
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(10.dp))
                        .background(theme.cardBackground())
                        .border(1.dp, theme.borderColor(), RoundedCornerShape(10.dp))
                        .clickable { copyToClipboard(strings, apps, status) }
                        .padding(vertical = 10.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.ContentCopy, null, modifier = Modifier.size(16.dp), tint = theme.accentColor())
                        Text(strings.copyLabel(), color = theme.accentColor(), fontSize = 12.sp, fontWeight = FontWeight.Medium)
                    }
                }
            }
            if (status.value.isNotEmpty()) {
                Text(status.value, color = theme.textColor(), fontSize = 11.sp)
                // Clear the status message again after a short pause
                LaunchedEffect(status.value) {
                    delay(3000)
                    status.value = ""
                }
            }
        }
    }
}
