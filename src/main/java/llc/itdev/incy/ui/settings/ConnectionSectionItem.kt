/*
 * Places the connection navigation row inside a titled section with a Wi-Fi icon.
 */
package llc.itdev.incy.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.runtime.Composable
import llc.itdev.incy.presentation.localization.AppStrings
import llc.itdev.incy.presentation.theme.AppColors

/**
 * Acts only as a container: taps on the inner row reach onSectionSelect as
 * SettingsAction.CONNECTION through ConnectionRowContent.
 */
@Composable
fun LazyItemScope.ConnectionSectionItem(strings: AppStrings, onSectionSelect: (SettingsAction) -> Unit, colors: AppColors) { SettingsSection(strings.connectionTitle(), Icons.Default.Wifi) { ConnectionRowContent(strings, onSectionSelect, colors) } }
