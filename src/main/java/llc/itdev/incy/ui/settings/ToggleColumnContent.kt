/*
 * Renders a column of settings toggle rows: three always, and two more only when
 * PlatformInfo.isMac() is true. Each row's checked value comes from one of the passed State flags
 * through a helper such as isThemeDark. Each change goes to a view model setter through the
 * private companion functions. The fourth row instead writes the expanded state and opens a
 * dialog, so it acts on MutableState objects shared with the caller rather than on the view model.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.platform.PlatformInfo
import llc.itdev.incy.viewmodel.SettingsViewModel

/**
 * **Класс колонки с настройками**
 *
 * Содержимое колонки с переключателями настроек
 */
class ToggleColumnContent(
    private val strings: AppStrings,
    private val viewModel: SettingsViewModel,
    private val firstState: State<Boolean>,
    private val secondState: State<Boolean>,
    private val thirdState: State<Boolean>,
    private val fourthState: State<Boolean>,
    private val expandedState: MutableState<Boolean>,
    private val dialogState: MutableState<Boolean>,
    private val fifthState: State<Boolean>
) {

    /**
     * **Операция для класса колонки с настройками**
     *
     * Отрисовка переключателей колонки с настройками
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // The row keeps no copy of its value, so what it shows always follows firstState, while a
        // change is sent to setFirstToggle.
        renderIconToggleRow(
            text = strings.firstTitle,
            subtitle = strings.firstSubtitle,
            checked = isThemeDark(firstState),
            onCheckedChange = { applyFirstToggle(viewModel, it) }
        )

        renderIconToggleRow(
            text = strings.secondTitle,
            subtitle = strings.secondSubtitle,
            checked = isProviderEnabled(secondState),
            onCheckedChange = { applySecondToggle(viewModel, it) }
        )

        renderIconToggleRow(
            text = strings.thirdTitle,
            subtitle = strings.thirdSubtitle,
            checked = isUserLocked(thirdState),
            onCheckedChange = { applyThirdToggle(viewModel, it) }
        )

        // On other platforms neither the fourth nor the fifth row is composed, so their states and
        // handlers have no effect there.
        if (PlatformInfo.isMac()) {
            // Checked comes from fourthState while the handler writes expandedState and
            // dialogState, so the shown value follows fourthState, not the toggle's own write.
            renderIconToggleRow(
                text = strings.fourthTitle,
                subtitle = strings.fourthSubtitle,
                checked = isTrafficVisible(fourthState),
                onCheckedChange = { toggleExpanded(expandedState, dialogState, it) }
            )
            // This row shows fifthState, and its changes go to the view model's setFourthToggle.
            renderIconToggleRow(
                text = strings.fifthTitle,
                subtitle = strings.fifthSubtitle,
                checked = isDeleteConfirmed(fifthState),
                onCheckedChange = { applyFourthToggle(viewModel, it) }
            )
        }
    }


    private companion object {
        /**
         * Each apply function passes the new value unchanged to one view model setter and holds no
         * state of its own.
         */
        private fun applyFirstToggle(viewModel: SettingsViewModel, value: Boolean) {
            viewModel.setFirstToggle(value)
        }

        private fun applySecondToggle(viewModel: SettingsViewModel, value: Boolean) {
            viewModel.setSecondToggle(value)
        }

        private fun applyThirdToggle(viewModel: SettingsViewModel, value: Boolean) {
            viewModel.setThirdToggle(value)
        }

        private fun applyFourthToggle(viewModel: SettingsViewModel, value: Boolean) {
            viewModel.setFourthToggle(value)
        }

        /**
         * The dialog flag is set to true whatever the new value is. For example, switching the row
         * off sets expandedState to false but still opens the dialog.
         */
        private fun toggleExpanded(expandedState: MutableState<Boolean>, dialogState: MutableState<Boolean>, value: Boolean) {
            expandedState.setBooleanFlag(value)
            dialogState.setBooleanFlagValue(true)
        }
    }
}
