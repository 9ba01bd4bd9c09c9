/*
 * Opens a Swing save dialog, filtered to JSON and pre-filled with the service's default file name,
 * and returns the chosen file, or null unless the user approves.
 */
package llc.itdev.incy.ui.settings

import java.io.File

import javax.swing.JFileChooser
import javax.swing.filechooser.FileNameExtensionFilter

import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.service.BackupService

internal fun chooseBackupFile(
    backupService: BackupService,
    strings: AppStrings
): File? {
    val chooser = JFileChooser().apply {
        dialogTitle = strings.backupChooserTitle()
        selectedFile = File(BackupService.defaultFileName())
        fileFilter = FileNameExtensionFilter("JSON", "json")
    }
    val approved = chooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION
    if (!approved) return null
    val selected = chooser.selectedFile
    // A name lacking a case-insensitive ".json" suffix gets one appended in the same folder, so
    // "backup" becomes "backup.json" while "Data.JSON" stays.
    return if (!selected.name.endsWith(".json", ignoreCase = true)) {
        File(selected.parentFile, selected.name + ".json")
    } else {
        selected
    }
}
