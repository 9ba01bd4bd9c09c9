/*
 * Renders the desktop settings section and the confirmation dialog tied to it. Two flags are kept
 * across recompositions: one for dialog visibility and one for confirmation. Both are handed to
 * the section's toggle content and to the dialog's confirm button, so a change made on either side
 * shows up on the other at the next recomposition. The read-only states and the view model from
 * the constructor pass straight through to the toggle content.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DesktopWindows
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors
import llc.itdev.incy.presentation.ui.components.IncyAlertDialog
import llc.itdev.incy.viewmodel.SettingsViewModel

@Suppress("FunctionName")
internal class SettingsMainItemsLambda(
    private val strings: AppStrings,
    private val viewModel: SettingsViewModel,
    private val expandedState: State<Boolean>,
    private val dialogOpenState: State<Boolean>,
    private val flagState: State<Boolean>,
    private val flagStateTwo: State<Boolean>,
    private val toggleState: State<Boolean>,
    private val themeColors: AppColors,
) {

    @Composable
    operator fun invoke(
            scope: LazyItemScope
        ) {
            with(scope) {
                // Shared with the toggle content and the dialog buttons; while it is true, the
                // dialog below is composed.
                val showDialog = remember { mutableStateOf(false) }
                // Remembered here rather than inside the dialog, so its value outlives the dialog
                // leaving composition.
                val confirmed = remember { mutableStateOf(false) }

                SettingsSection(
                    title = strings.desktopSectionTitle(),
                    icon = Icons.Default.DesktopWindows,
                    content = {
                        ToggleColumnContent(
                            strings, viewModel, expandedState, dialogOpenState,
                            flagState, flagStateTwo, confirmed, showDialog, toggleState
                            )(this)
                    }
                )

                // Dialog is shown while showDialog is set
                if (showDialog.value) {
                    // Dismissing outside the buttons only clears the visibility flag and leaves
                    // the confirmed flag as it was.
                    IncyAlertDialog(
                        onDismiss = { showDialog.value = false },
                        confirmButton = {
                            DialogConfirmButton(
                                viewModel, confirmed, showDialog, strings, themeColors
                                )()
                            },
                        dismissButton = { DialogDismissButton(showDialog, strings, themeColors) },
                        title = { DialogTitle(strings, themeColors) },
                        text = { DialogText(strings, themeColors) }
					)
				}
            }
    }
}
